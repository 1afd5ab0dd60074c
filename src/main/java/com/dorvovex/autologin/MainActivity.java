package com.dorvovex.autologin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.dorvovex.autologin.models.State;

import java.util.ArrayList;
import java.util.List;

import unnamed.AboutDialogFragment;
import unnamed.AppUtils;
import unnamed.BBCodeParser;
import unnamed.DialogConstants;
import unnamed.ProfilePagerAdapter;
import unnamed.SettingsDialog;
import unnamed.StateListener;
import unnamed.WifiHelper;

/**
 * The main activity hosts the main top-level UI of the app, a view pager with the profile
 * fragments. It relays the internal application broadcasts between the UI and the auto-login
 * flow.
 */
public class MainActivity extends AppCompatActivity {
    /** The tag used to identify log messages, which belong to this class. */
    public static final String logTag = "MainActivity";

    /** The pager adapter of the pager view. */
    private ProfilePagerAdapter pagerAdapter;

    /** The internal state of the root activity, which is used as the data model for the dialog */
    private State state = new State();

    /** The intent filter from the state receiver. */
    private IntentFilter intentFilter;

    /** The state receiver for internal application broadcasts. */
    private BroadcastReceiver stateReceiver;

    /** Whether the activity is currently in the foreground. */
    private boolean resumed;

    /** Whether updates of the foreground state have been requested. */
    private boolean foregroundRequested;

    /**
     * Creates the main activity of the app.
     * @param savedInstanceState If available, then this parameter contains what most recently
     *                           supplied in {@link #onSaveInstanceState}
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        final ActionBar actionBar = getSupportActionBar();
        CharSequence actionBarTitle;
        try {
            // If parsing the formatted title fails for any reason, the plain app name is the
            // fallback.
            actionBarTitle = BBCodeParser.parse(this, "fonts/",
                    getText(R.string.action_bar_title));
        } catch (final Exception ignored) {
            actionBarTitle = getString(R.string.app_name);
        }
        // The title is set only when the theme provides an action bar.
        if (actionBar != null) {
            actionBar.setTitle(actionBarTitle);
        }

        // Initialize the pager adapter for the horizontal view pager
        pagerAdapter = new ProfilePagerAdapter(getSupportFragmentManager(), state);
        // The adapter starts with the initial empty State. Later states arrive only through the
        // state-changed broadcast below.
        final ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);

        // Create the state receiver for internal application broadcasts
        stateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // Broadcasts without a context, intent or action are ignored.
                if ((context == null) || (intent == null)) {
                    return;
                }
                final String action = intent.getAction();
                if (action == null) {
                    return;
                } else if (DialogConstants.autoLoginStateChangedAction.equals(action)) {
                    // The state of the auto-login flow has changed
                    final Bundle extras = AppUtils.getBroadcastExtras(intent);
                    if (extras != null) {
                        // The field is replaced by whatever the broadcast carries. If the extra is
                        // missing, the field becomes null and nothing is dispatched until a later
                        // broadcast brings a state.
                        state = extras.getParcelable(DialogConstants.stateExtra);
                        if (state != null) {
                            new StringBuilder("Update UI state with state ").append(state.installState);

                            // Reflect the state change in the pager's views
                            pagerAdapter.onStateChanged(state);

                            // Dispatch the update to the state listeners among the fragments of
                            // the main activity
                            final FragmentManager fragmentManager = getSupportFragmentManager();
                            if (fragmentManager != null) {
                                // The list holds three entries, one per dialog tag. Dialogs that
                                // are not shown yield null and are skipped below. A fragment found
                                // under one of these tags must implement StateListener, because
                                // the cast happens outside the try block.
                                final List<StateListener> items = new ArrayList<>(0);
                                items.add((StateListener) fragmentManager.findFragmentByTag(
                                        DialogConstants.wlanDetailsDialogClassName));
                                items.add((StateListener) fragmentManager.findFragmentByTag(
                                        DialogConstants.wlanSecurityDetailsDialogClassName));
                                items.add((StateListener) fragmentManager.findFragmentByTag(
                                        DialogConstants.profileDetailsDialogClassName));
                                for (final StateListener item : items) {
                                    if (item != null) {
                                        // An exception from one listener is caught, so the
                                        // remaining listeners still receive the state.
                                        try {
                                            item.onStateChanged(state);
                                        } catch (final Exception ignored) {
                                            // A faulty listener must not stop the dispatch
                                            ignored.getMessage();
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (DialogConstants.launchBrowserAction.equals(action)) {
                    // Open the web view activity
                    final Intent launchWebView = new Intent(context, WebViewActivity.class);
                    // Request code 49374 is matched in onActivityResult, which broadcasts the web
                    // view's result code.
                    MainActivity.this.startActivityForResult(launchWebView, 49374);
                } else if (DialogConstants.startForegroundUpdatesAction.equals(action)) {
                    // Enable updates of the application's foreground state (if it is in the
                    // foreground or in the background)
                    foregroundRequested = true;
                    // The current state is sent immediately, so the requester does not have to
                    // wait for the next resume or pause. The flag stays set until the stop action
                    // arrives.
                    broadcastForegroundState();
                } else if (DialogConstants.stopForegroundUpdatesAction.equals(action)) {
                    // Disable the updates of the application's foreground state.
                    foregroundRequested = false;
                }
            }
        };
        // These are exactly the four actions the receiver handles. Any other action is never
        // delivered to it.
        intentFilter = new IntentFilter();
        intentFilter.addAction(DialogConstants.autoLoginStateChangedAction);
        intentFilter.addAction(DialogConstants.launchBrowserAction);
        intentFilter.addAction(DialogConstants.startForegroundUpdatesAction);
        intentFilter.addAction(DialogConstants.stopForegroundUpdatesAction);

        // The default of false means the EULA is shown on a fresh install. Request code 48879 is
        // matched in onActivityResult, where any result but RESULT_OK finishes this activity.
        if (!AppUtils.getBooleanPreference(this, "autologin.prefs",
                "eulaAccepted", false)) {
            // The end-user license agreement has not been accepted, yet: Show the EULA
            final Intent eulaIntent = new Intent(this, EulaActivity.class);
            startActivityForResult(eulaIntent, 48879);
        }

        // Route the network traffic over WiFi
        final boolean wifiEstablished = WifiHelper.requestWifiNetwork(this);
        new StringBuilder("Routing traffic over WiFi ").append(wifiEstablished ? "was SUCCESSFUL" : "FAILED");
    }

    /**
     * Called, when the activity is moved into the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set before broadcasting, so the foreground update reports true.
        resumed = true;
        // The receiver is registered only between onResume and onPause. It is registered before
        // the init broadcast, so replies sent while resumed reach it.
        registerReceiver(stateReceiver, intentFilter, DialogConstants.appBroadcastPermission, null);

        // Send the "init" broadcast
        AppUtils.sendAppBroadcast(this, DialogConstants.initAction, null);
        broadcastForegroundState();
    }

    /**
     * Called, when the activity is moved out of the foreground, because the UI moves to the
     * background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The flag is cleared before broadcasting, so the update reports false.
        resumed = false;
        // While paused, none of the four actions reach this activity. That includes the start and
        // stop requests for foreground updates.
        unregisterReceiver(stateReceiver);
        broadcastForegroundState();
    }

    /**
     * Sends the activity's current "foreground" state. This can only be done if the listener has
     * previously requested update notifications.
     */
    private void broadcastForegroundState() {
        // Nothing is sent until a start request has arrived.
        if (foregroundRequested) {
            new StringBuilder("Broadcasting foreground state update (state = ").append(resumed).append(")");
            final Bundle extras = new Bundle();
            extras.putBoolean(DialogConstants.foregroundStateExtra, resumed);
            AppUtils.sendAppBroadcast(this, DialogConstants.foregroundStateChangedAction,
                    extras);
        }
    }

    /**
     * Called, when the activity is gone and is disposed.
     */
    @Override
    protected void onDestroy() {
        // This resets the process network that onCreate requested over WiFi. It runs before the
        // superclass teardown.
        WifiHelper.resetProcessNetwork(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();

        if (itemId == R.id.action_about) {
            final FragmentManager manager = getSupportFragmentManager();
            final FragmentTransaction transaction = manager.beginTransaction();
            final Fragment previous = manager.findFragmentByTag(
                    DialogConstants.aboutDialogClassName);
            // Any dialog already shown under the same tag is removed first, so at most one about
            // dialog is added.
            if (previous != null) {
                transaction.remove(previous);
            }
            transaction.commit();
            final AboutDialogFragment fragment = AboutDialogFragment.create();
            fragment.show(manager, DialogConstants.aboutDialogClassName);
            manager.executePendingTransactions();
        } else if (itemId == R.id.action_settings) {
            final FragmentManager manager = getSupportFragmentManager();
            final FragmentTransaction transaction = manager.beginTransaction();
            final Fragment previous = manager.findFragmentByTag(
                    DialogConstants.settingsDialogClassName);
            // Any dialog already shown under the same tag is removed first, so at most one
            // settings dialog is added.
            if (previous != null) {
                transaction.remove(previous);
            }
            transaction.commit();
            final SettingsDialog fragment = SettingsDialog.newInstance();
            fragment.show(manager, DialogConstants.settingsDialogClassName);
            manager.executePendingTransactions();
        }

        // The superclass result is returned for every item, including the two handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the results of the EULA activity and of the web view activity. A declined EULA
     * closes the activity; the result of the web view activity is broadcast.
     * @param requestCode The request code for identifying the started activity.
     * @param resultCode The result of the started activity.
     * @param resultData Optional result data of the started activity - unused.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent resultData) {
        // A declined EULA, the back button and a killed EULA activity all give a result other than
        // RESULT_OK, and each one closes the app's main screen.
        if (requestCode == 48879) {
            if (resultCode != RESULT_OK) {
                // User has declined the EULA
                finish();
                return;
            }
        } else if (requestCode == 49374) {
            // The web view's result code is forwarded unchanged. For example, 9 means a host
            // lookup error, and RESULT_CANCELED (0) means the user left with back before any error
            // was set.
            final Bundle broadcastExtras = new Bundle();
            broadcastExtras.putInt(DialogConstants.resultCodeExtra, resultCode);
            AppUtils.sendAppBroadcast(this, DialogConstants.browserResultAction, broadcastExtras);
        }
    }
}
