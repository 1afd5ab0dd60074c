package com.dorvovex.autologin;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import unnamed.AppUtils;
import unnamed.BBCodeParser;
import unnamed.FontCache;

/**
 * The end-user license agreement (EULA) activity is shown to the user as long as the agreement
 * has not been accepted.
 */
public class EulaActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Initializes the end-user license agreement (EULA) activity.
     * @param savedInstanceState Holds the activity's previously saved state, or {@code null} if
     *                           the activity has never existed before.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eula_activity_layout);
        AppUtils.applyTypeface(findViewById(R.id.eula_dialog_root),
                FontCache.getAppTypeface(this), true);

        final ActionBar actionBar = getSupportActionBar();
        CharSequence actionBarTitle;
        try {
            // If the formatted title cannot be parsed for any reason, the plain app name is used
            // instead, so the action bar always gets some title.
            actionBarTitle = BBCodeParser.parse(this, "fonts/",
                    getText(R.string.action_bar_title));
        } catch (final Exception ignored) {
            actionBarTitle = getString(R.string.app_name);
        }
        actionBar.setTitle(actionBarTitle);

        // Attach the click event handlers to the buttons (decline and accept)
        ((Button) findViewById(R.id.eula_dialog_decline_button)).setOnClickListener(this);
        ((Button) findViewById(R.id.eula_dialog_accept_button)).setOnClickListener(this);
    }

    /**
     * A callback function, which is called, when the user hits the hardware back button.
     * This is equivalent to clicking on the decline button of the dialog.
     */
    @Override
    public void onBackPressed() {
        // The back button counts as declining. The main activity finishes itself on any result
        // other than RESULT_OK for this request.
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Click listener function for the dialog buttons.
     * @param view The button, which has been clicked.
     */
    @Override
    public void onClick(final View view) {
        // Only the accept button stores the flag. Every other view, including the decline button,
        // ends with RESULT_CANCELED.
        if (view.getId() == R.id.eula_dialog_accept_button) {
            // Store the fact, that the user has accepted the EULA with the shared preferences
            AppUtils.setBooleanPreference(this, "autologin.prefs",
                    "eulaAccepted", true);
            // The flag is written before finishing, so the main activity's next onCreate finds it
            // set and no longer starts this activity.
            setResult(RESULT_OK);
            finish();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
