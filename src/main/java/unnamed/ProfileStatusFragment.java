/*
 * Draws the hotspot State in one of two panes: while the profile is installing, a step list with
 * five rows, and otherwise a status pane with a Wi-Fi connection row and a profile row. Every
 * redraw goes through onStateChanged, which onResume calls and any StateListener caller can call.
 * It stores the state before anything else, so an update that arrives before the view exists is
 * drawn at the next onResume. Buttons keep the State they were drawn from as their view tag, and
 * onClick reads that tag, not the field, to choose between requesting permissions, opening the
 * locator app or its store page, reinstalling or enabling the profile, and turning Wi-Fi on. The
 * awaitingInstallationAck flag freezes the installation pane after a failure or the sixth step
 * until its OK button clears the flag and broadcasts the auto-login state action.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.dorvovex.autologin.R;
import com.dorvovex.autologin.models.State;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for the Status tab.
 * Displays contextual information about the user's current status
 * with respect to the Wi-Fi profile.
 */
public class ProfileStatusFragment extends Fragment implements View.OnClickListener, StateListener {
    public static final String TAG = "tq";

    // Set while an installation result is shown; blocks UI updates until the user confirms it.
    private boolean awaitingInstallationAck;
    /**
     * The latest state this fragment has seen. It starts as a default State, so an onResume before
     * any update still has something to draw. newInstance and every onStateChanged call replace
     * it, and the two details dialogs and setupInstallationStep1 read it rather than a view tag.
     */
    private State state = new State();

    /**
     * Gets a new instance of the ProfileStatusFragment class.
     *
     * @param state The hotspot status as a basis for display.
     * @return The new instance.
     */
    public static ProfileStatusFragment newInstance(State state) {
        // The state is only stored here, because the view does not exist yet. The first onResume
        // passes it to onStateChanged, which draws it.
        ProfileStatusFragment fragment = new ProfileStatusFragment();
        fragment.state = state;
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with attachToRoot false because the returned view is handed back
        // to the fragment framework, which attaches it to the container itself.
        View root = inflater.inflate(R.layout.status_layout, container, false);
        AppUtils.applyTypeface(root, FontCache.getAppTypeface(getContext()), true);
        // Each of the four buttons and both details icons send their clicks to this fragment's
        // onClick, which tells them apart by view id and by whether a State tag is present.
        Button button = (Button) root.findViewById(R.id.hotspot_locator_button);
        button.setOnClickListener(this);

        button = (Button) root.findViewById(R.id.profile_button);
        button.setOnClickListener(this);
        button = (Button) root.findViewById(R.id.wifi_button);
        button.setOnClickListener(this);
        button = (Button) root.findViewById(R.id.grant_permissions_button);
        button.setOnClickListener(this);

        // The two details icons never get a tag in this class, so onClick always handles them in
        // its untagged branch and opens the matching details dialog.
        ImageView imageView = (ImageView) root.findViewById(R.id.wifi_connection_state_details_icon);
        imageView.setClickable(true);
        imageView.setOnClickListener(this);

        imageView = (ImageView) root.findViewById(R.id.profile_state_details_icon);
        imageView.setClickable(true);
        imageView.setOnClickListener(this);

        return root;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Redraws from the stored state each time the fragment comes back to the foreground.
        // Updates that arrived while the view was missing returned early and were never drawn.
        onStateChanged(state);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The background choice depends on screen width and orientation, so it has to be worked
        // out again after a rotation or other configuration change.
        updateRootBackground();
    }

    /**
     * Notifies this state listener that something about the hotspot state has changed.
     *
     * @param newState The new state.
     */
    @Override
    public final void onStateChanged(State newState) {
        // Stored before the view check, so a state delivered while there is no view is not lost
        // and onResume can draw it later.
        state = newState;
        View view = getView();
        if (view == null)
            return;

        // The background is refreshed even while an installation result awaits the user's OK. Only
        // the contents of the panes are frozen by the flag.
        updateRootBackground();
        if (awaitingInstallationAck)
            return;

        View installationPane = view.findViewById(R.id.installation_pane);
        View statusPane = view.findViewById(R.id.status_pane);
        // The status derived from the state picks the pane: INSTALLING shows the step list and
        // every other status shows the Wi-Fi and profile rows.
        final ProfileStatus status = state.getStatus();

        new StringBuilder("Update UI state with resolved state ").append(status);
        final Resources resources = getResources();

        final Context context;
        final View grantPermissionsButtonRow;
        final Button grantPermissionsButton;

        if (status == ProfileStatus.INSTALLING) {
            installationPane.setVisibility(View.VISIBLE);
            statusPane.setVisibility(View.GONE);

            context = view.getContext();
            // Sets the text of the first step and whether its manual-configuration button shows.
            // The check below hides that button again once the first step is no longer current.
            setupInstallationStep1(context);

            View doneView = view.findViewById(R.id.installation_done);
            // On the sixth step the done view replaces the step list. The five rows cover only the
            // first five steps, so the sixth has no row of its own.
            doneView.setVisibility(state.installState == InstallationProgress.INSTALLING_6_OF_6 ? View.VISIBLE : View.GONE);

            View stepListView = view.findViewById(R.id.installation_step_list);
            stepListView.setVisibility(state.installState == InstallationProgress.INSTALLING_6_OF_6 ? View.GONE : View.VISIBLE);

            // The three arrays are indexed alike: index i holds the icon, label and error text of
            // step i + 1, for five steps in all.
            ImageView[] step_icons = new ImageView[]{
                    (ImageView) view.findViewById(R.id.installation_step_1_icon),
                    (ImageView) view.findViewById(R.id.installation_step_2_icon),
                    (ImageView) view.findViewById(R.id.installation_step_3_icon),
                    (ImageView) view.findViewById(R.id.installation_step_4_icon),
                    (ImageView) view.findViewById(R.id.installation_step_5_icon)
            };

            TextView[] step_texts = new TextView[]{
                    (TextView) view.findViewById(R.id.installation_step_1_text),
                    (TextView) view.findViewById(R.id.installation_step_2_text),
                    (TextView) view.findViewById(R.id.installation_step_3_text),
                    (TextView) view.findViewById(R.id.installation_step_4_text),
                    (TextView) view.findViewById(R.id.installation_step_5_text)
            };

            TextView[] step_error_texts = new TextView[]{
                    (TextView) view.findViewById(R.id.installation_step_1_error_text),
                    (TextView) view.findViewById(R.id.installation_step_2_error_text),
                    (TextView) view.findViewById(R.id.installation_step_3_error_text),
                    (TextView) view.findViewById(R.id.installation_step_4_error_text),
                    (TextView) view.findViewById(R.id.installation_step_5_error_text),
            };

            // Maps progress to a zero-based row index. INSTALLING_k_OF_6 gives k - 1. INSTALLED
            // gives MAX_VALUE, so every row counts as done. Any other value gives MIN_VALUE, so no
            // row is done or current and all five show dots. Example: INSTALLING_3_OF_6 gives 2,
            // which draws rows 0 and 1 with check marks, row 2 with the spinner and rows 3 and 4
            // with dots.
            int current_step;
            switch (state.installState) {
                case INSTALLING_1_OF_6:
                    current_step = 0;
                    break;
                case INSTALLING_2_OF_6:
                    current_step = 1;
                    break;
                case INSTALLING_3_OF_6:
                    current_step = 2;
                    break;
                case INSTALLING_4_OF_6:
                    current_step = 3;
                    break;
                case INSTALLING_5_OF_6:
                    current_step = 4;
                    break;
                case INSTALLING_6_OF_6:
                    current_step = 5;
                    break;
                case INSTALLED:
                    current_step = Integer.MAX_VALUE;
                    break;
                default:
                    current_step = Integer.MIN_VALUE;
                    break;
            }

            // Same mapping for the failed step, except INSTALLED has no case here. UNKNOWN and
            // every other unmapped value give MIN_VALUE, which never equals a loop index, so no
            // row is marked failed. A failure at the sixth step gives 5, which the five-row loop
            // never reaches.
            int failed_step;
            switch (state.failedInstallState) {
                case INSTALLING_1_OF_6:
                    failed_step = 0;
                    break;
                case INSTALLING_2_OF_6:
                    failed_step = 1;
                    break;
                case INSTALLING_3_OF_6:
                    failed_step = 2;
                    break;
                case INSTALLING_4_OF_6:
                    failed_step = 3;
                    break;
                case INSTALLING_5_OF_6:
                    failed_step = 4;
                    break;
                case INSTALLING_6_OF_6:
                    failed_step = 5;
                    break;
                default:
                    failed_step = Integer.MIN_VALUE;
                    break;
            }

            // setupInstallationStep1 may have shown this button, and this hides it again on every
            // step after the first. Values such as MIN_VALUE or MAX_VALUE also hide it.
            if (current_step != 0) {
                Button button = (Button) view.findViewById(R.id.installation_step_1_button);
                button.setVisibility(View.GONE);
            }

            // The failure test comes first, so a failed row shows the cancel icon and its error
            // even when its index is below current_step, where it would otherwise get a check
            // mark.
            for (int i = 0; i < 5; i++) {
                if (i == failed_step) {
                    String error_text;

                    // The message source depends on which step failed. Index 3 reads the
                    // credentials result, index 2 reads the web login result code, index 1 reads
                    // the hotspot range, and any other index shows the generic failure text.
                    switch (failed_step) {
                        case 3:
                            // A non-empty credentialsMessage is shown as the error text itself. Only when it is
                            // empty does credentialsStatusCode pick the message.
                            if (!TextUtils.isEmpty(state.credentialsMessage))
                                error_text = state.credentialsMessage;
                            else {
                                // -1 gives the generic failure text, and each listed HTTP status
                                // has its own message. Any other code is formatted into the
                                // with-code message as a decimal string, so a status of 418
                                // produces that message with "418" in it.
                                switch (state.credentialsStatusCode) {
                                    case -1:
                                        error_text = getString(R.string.error_step_failed);
                                        break;
                                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                                        error_text = getString(R.string.error_getting_profile_data_unauthorized);
                                        break;
                                    case HttpURLConnection.HTTP_FORBIDDEN:
                                        error_text = getString(R.string.error_getting_profile_data_forbidden);
                                        break;
                                    case HttpURLConnection.HTTP_NOT_FOUND:
                                        error_text = getString(R.string.error_getting_profile_data_not_found);
                                        break;
                                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                                        error_text = getString(R.string.error_getting_profile_data_internal_server_error);
                                        break;
                                    case HttpURLConnection.HTTP_BAD_GATEWAY:
                                        error_text = getString(R.string.error_getting_profile_data_bad_gateway);
                                        break;
                                    case HttpURLConnection.HTTP_UNAVAILABLE:
                                        error_text = getString(R.string.error_getting_profile_data_service_unavailable);
                                        break;
                                    case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                                        error_text = getString(R.string.error_getting_profile_data_gateway_timeout);
                                        break;
                                    default:
                                        error_text = String.format(getString(R.string.error_step_failed_with_code), Integer.toString(state.credentialsStatusCode));
                                        break;
                                }
                            }
                            break;
                        case 2:
                            // Codes 1 through 20 each pick a fixed message.
                            // Activity.RESULT_CANCELED is 0, so 0 reads as canceled. MIN_VALUE
                            // falls back to the generic text, and any other value, for example 42,
                            // is formatted into the with-code message.
                            switch (state.webLoginResultCode) {
                                case 1:
                                    error_text = getString(R.string.error_step_failed);
                                    break;
                                case 2:
                                    error_text = getString(R.string.error_unknown);
                                    break;
                                case 3:
                                    error_text = getString(R.string.error_authentication);
                                    break;
                                case 4:
                                    error_text = getString(R.string.error_bad_url);
                                    break;
                                case 5:
                                    error_text = getString(R.string.error_connect);
                                    break;
                                case 6:
                                    error_text = getString(R.string.error_ssl_handshake);
                                    break;
                                case 7:
                                    error_text = getString(R.string.error_file);
                                    break;
                                case 8:
                                    error_text = getString(R.string.error_file_not_found);
                                    break;
                                case 9:
                                    error_text = getString(R.string.error_host_lookup);
                                    break;
                                case 10:
                                    error_text = getString(R.string.error_io);
                                    break;
                                case 11:
                                    error_text = getString(R.string.error_proxy_authentication);
                                    break;
                                case 12:
                                    error_text = getString(R.string.error_redirect_loop);
                                    break;
                                case 13:
                                    error_text = getString(R.string.error_timeout);
                                    break;
                                case 14:
                                    error_text = getString(R.string.error_too_many_requests);
                                    break;
                                case 15:
                                    error_text = getString(R.string.error_unsupported_auth_scheme);
                                    break;
                                case 16:
                                    error_text = getString(R.string.error_unsupported_scheme);
                                    break;
                                case 17:
                                    error_text = getString(R.string.error_ssl_certificate);
                                    break;
                                case 18:
                                    error_text = getString(R.string.error_auto_login_impossible_temporary);
                                    break;
                                case 19:
                                    error_text = getString(R.string.error_auto_login_impossible_at_location);
                                    break;
                                case 20:
                                    error_text = getString(R.string.error_auto_login_impossible_with_subscription);
                                    break;
                                case Activity.RESULT_CANCELED:
                                    error_text = getString(R.string.error_step_canceled);
                                    break;
                                case Integer.MIN_VALUE:
                                    error_text = getString(R.string.error_step_failed);
                                    break;
                                default:
                                    error_text = String.format(getString(R.string.error_step_failed_with_code), state.webLoginResultCode);
                                    break;
                            }
                            break;
                        case 1:
                            // In range, the second step shows the generic failure. With the
                            // hotspot out of range or its range unknown, it shows the out-of-reach
                            // message.
                            error_text = state.hotspotRange == HotspotRange.IN_RANGE ? getString(R.string.error_step_failed) : getString(R.string.error_pwlan_out_of_reach);
                            break;
                        default:
                            error_text = getString(R.string.error_step_failed);
                            break;
                    }

                    // Clearing the animation stops any spinner left from an earlier draw in which
                    // this row was the current step.
                    step_icons[i].setAnimation(null);
                    step_icons[i].setImageResource(R.drawable.ico_cancel);

                    // Only the error text and icon change here. The label keeps the colour it had
                    // from the last draw.
                    step_error_texts[i].setText(error_text);
                    step_error_texts[i].setVisibility(View.VISIBLE);
                } else if (i < current_step) {
                    // Rows before the current step are drawn as done, with the check mark, the
                    // navy label colour and the error text hidden.
                    step_icons[i].setAnimation(null);
                    step_icons[i].setImageResource(R.drawable.ico_check_mark);
                    step_texts[i].setTextColor(resources.getColor(R.color.ScsNavy));
                    step_error_texts[i].setVisibility(View.GONE);
                } else if (i == current_step) {
                    // The current row gets the working icon and the new-blue label colour. The
                    // spinner is added below.
                    step_icons[i].setImageResource(R.drawable.ico_working);
                    step_texts[i].setTextColor(resources.getColor(R.color.ScsNewBlue));
                    step_error_texts[i].setVisibility(View.GONE);

                    ImageView imageView = step_icons[i];
                    Animation running = imageView.getAnimation();
                    // A running spinner is left alone, so repeated updates while on the same step
                    // do not restart its rotation from zero degrees.
                    if (running == null || !running.hasStarted()) {
                        // Measured with UNSPECIFIED specs to get the icon's natural size before
                        // layout. The four-float RotateAnimation constructor takes the pivot in
                        // absolute pixels, so a 48 by 48 icon turns about its centre at 24, 24.
                        imageView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        float pivot_x = imageView.getMeasuredWidth() * 0.5f;
                        float pivot_y = imageView.getMeasuredHeight() * 0.5f;
                        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f, pivot_x,  pivot_y);
                        rotateAnimation.setInterpolator(new LinearInterpolator());
                        // The turns repeat forever, and one full turn takes 1000 ms at
                        // constant speed. The spinner stops only when a later update calls
                        // setAnimation(null) on this row.
                        rotateAnimation.setRepeatCount(Animation.INFINITE);
                        rotateAnimation.setDuration(1000);
                        imageView.startAnimation(rotateAnimation);
                    }
                } else {
                    // Rows after the current step show a dot in light grey and no spinner.
                    step_icons[i].setAnimation(null);
                    step_icons[i].setImageResource(R.drawable.ico_dot);
                    step_texts[i].setTextColor(resources.getColor(R.color.ScsLightGrey));
                    step_error_texts[i].setVisibility(View.GONE);
                }
            }

            View button = view.findViewById(R.id.installation_ok_button);
            // The OK button is needed only when a step failed (failedInstallState is set) or
            // the sixth step is reached. Otherwise it is hidden and the pane keeps updating.
            if (state.failedInstallState == InstallationProgress.UNKNOWN && state.installState != InstallationProgress.INSTALLING_6_OF_6) {
                button.setVisibility(View.GONE);
                // Returns while installation is still running. The flag stays false, so the next
                // update redraws the steps.
                return;
            }

            // From here on, onStateChanged refreshes only the background and returns, until the OK
            // click below clears this flag.
            awaitingInstallationAck = true;

            button.setVisibility(View.VISIBLE);
            // The tag holds current_step, which can be MIN_VALUE or MAX_VALUE. The bounds check in
            // the listener skips those values.
            button.setTag(current_step);
            // The listener is replaced on every such draw, and it captures this draw's error text
            // array.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Cleared first, so the next onStateChanged call can draw both panes again.
                    awaitingInstallationAck = false;

                    v.setVisibility(View.GONE);
                    // The row whose error text is cleared is the one at the stored current_step
                    // index, and only when that index is 0 to 4.
                    final int current_step = (int) v.getTag();
                    if (current_step >= 0 && current_step < step_error_texts.length) {
                        step_error_texts[current_step].setText(null);
                        step_error_texts[current_step].setVisibility(View.GONE);
                    }

                    // Sent with no extras. Receivers of this action are outside this class.
                    AppUtils.sendAppBroadcast(v.getContext(), DialogConstants.autoLoginStateAction, null);
                }
            });
        } else {
            // Outside installation the status pane is shown and the step list hidden. The checks
            // below may also open two dialogs, each of them only once.
            installationPane.setVisibility(View.GONE);
            statusPane.setVisibility(View.VISIBLE);
            context = view.getContext();
            // The install dialog is offered at most once: Wi-Fi is not disabled, no profile is
            // installed, the hotspot is in range, and the preference, which counts as true when
            // unset, has not yet been set to false.
            if (state.wifiConnectionState != WlanConnectionState.WIFI_DISABLED &&
                    state.installState == InstallationProgress.NOT_INSTALLED &&
                    state.hotspotRange == HotspotRange.IN_RANGE &&
                    AppUtils.getBooleanPreference(context, "autologin.prefs", "showInstallDialog", true)) {
                // The preference is cleared before the dialog is shown, so later redraws do not
                // open the dialog again, even if this one is dismissed at once.
                AppUtils.setBooleanPreference(context, "autologin.prefs", "showInstallDialog", false);

                // Any dialog already under the same tag is removed in a separate transaction.
                // show() commits its own transaction for the new dialog, and this transaction
                // commits after it.
                FragmentManager fragmentManager = ProfileStatusFragment.this.getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                Fragment existingFragment = fragmentManager.findFragmentByTag(DialogConstants.installationDialogClassName);
                if (existingFragment != null) {
                    fragmentTransaction.remove(existingFragment);
                }
                fragmentTransaction.addToBackStack(null);
                InstallationDialogFragment.create().show(fragmentManager, DialogConstants.installationDialogClassName);
                fragmentTransaction.commit();
            }

            // The easy-login dialog follows the same show-once rule, with its own preference. It
            // opens only when that app is installed and the profile installation is complete.
            if (state.easyLoginAppState == AppInstallationState.INSTALLED &&
                    state.installState == InstallationProgress.INSTALLED &&
                    AppUtils.getBooleanPreference(context, "autologin.prefs", "showEasyLoginDialog", true)) {
                AppUtils.setBooleanPreference(context, "autologin.prefs", "showEasyLoginDialog", false);

                FragmentManager fragmentManager = ProfileStatusFragment.this.getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                Fragment existingFragment = fragmentManager.findFragmentByTag(DialogConstants.easyLoginDialogClassName);
                if (existingFragment != null) {
                    fragmentTransaction.remove(existingFragment);
                }
                fragmentTransaction.addToBackStack(null);
                EasyLoginDialogFragment.create().show(fragmentManager, DialogConstants.easyLoginDialogClassName);
                fragmentTransaction.commit();
            }

            ImageView wifiConnectionStateIcon = (ImageView) view.findViewById(R.id.wifi_connection_state_icon);
            TextView wifiConnectionStateLabel = (TextView) view.findViewById(R.id.wifi_connection_state_label);
            TextView wifiConnectionStateText = (TextView) view.findViewById(R.id.wifi_connection_state_text);

            View wifiConnectionStateDetailsIcon = view.findViewById(R.id.wifi_connection_state_details_icon);
            View wifi_button_row = view.findViewById(R.id.wifi_button_row);
            Button wifi_button = (Button) view.findViewById(R.id.wifi_button);

            View profileState = view.findViewById(R.id.profile_state);
            ImageView profileStateIcon = (ImageView) view.findViewById(R.id.profile_state_icon);
            TextView profileStateLabel = (TextView) view.findViewById(R.id.profile_state_label);
            TextView profileStateText = (TextView) view.findViewById(R.id.profile_state_text);
            View profileStateDetailsIcon = view.findViewById(R.id.profile_state_details_icon);
            View profile_button_row = view.findViewById(R.id.profile_button_row);
            Button profile_button = (Button) view.findViewById(R.id.profile_button);

            final TextView goToPwlanHotspotHint = (TextView) view.findViewById(R.id.go_to_pwlan_hotspot_hint);
            grantPermissionsButtonRow = view.findViewById(R.id.grant_permissions_button_row);
            grantPermissionsButton = (Button) view.findViewById(R.id.grant_permissions_button);
            // The grant row is hidden on every status draw but keeps its space (INVISIBLE). Only
            // the permission case under NOT_INSTALLED makes it visible again.
            grantPermissionsButtonRow.setVisibility(View.INVISIBLE);
            grantPermissionsButton.setVisibility(View.INVISIBLE);

            final View hotspotLocatorHint = view.findViewById(R.id.hotspot_locator_hint);
            final Button button = (Button) view.findViewById(R.id.hotspot_locator_button);

            // For the three connected cases the icon is not set here. The security switch below
            // picks it, because it depends on securityStrength.
            switch (state.wifiConnectionState) {
                case WIFI_DISABLED:
                    wifiConnectionStateIcon.setImageResource(R.drawable.ico_wifi_state_disabled);
                    wifiConnectionStateText.setText(resources.getText(R.string.wifi_state_disabled));
                    wifiConnectionStateText.setTextColor(resources.getColor(R.color.ScsMidGrey));
                    wifiConnectionStateLabel.setTextColor(resources.getColor(R.color.ScsNavy));
                    wifiConnectionStateDetailsIcon.setVisibility(View.INVISIBLE);
                    wifi_button.setText(resources.getText(R.string.wifi_enable));
                    // The tag lets onClick get past its untagged check and reach the Wi-Fi enable
                    // branch.
                    wifi_button.setTag(state);
                    wifi_button_row.setVisibility(View.VISIBLE);
                    wifi_button.setVisibility(View.VISIBLE);
                    break;
                case NO_WIFI_CONNECTION:
                    wifiConnectionStateIcon.setImageResource(R.drawable.ico_wifi_state_not_connected);
                    wifiConnectionStateText.setText(resources.getText(R.string.wifi_state_not_connected));
                    wifiConnectionStateText.setTextColor(resources.getColor(R.color.ScsMidGrey));
                    wifiConnectionStateLabel.setTextColor(resources.getColor(R.color.ScsNavy));
                    wifiConnectionStateDetailsIcon.setVisibility(View.INVISIBLE);
                    wifi_button_row.setVisibility(View.GONE);
                    break;
                case CONNECTED_TO_DORVOVEX:
                case CONNECTED_TO_DORVOVEX_AUTO_LOGIN:
                    wifiConnectionStateText.setText(resources.getText(R.string.wifi_state_connected_to_pwlan));
                    wifiConnectionStateText.setTextColor(resources.getColor(R.color.ScsMidGrey));
                    wifiConnectionStateLabel.setTextColor(resources.getColor(R.color.ScsNavy));
                    wifiConnectionStateDetailsIcon.setVisibility(View.VISIBLE);
                    wifi_button_row.setVisibility(View.GONE);
                    break;
                case CONNECTED_TO_NON_PWLAN:
                    // With no active config the SSID is null. A null, empty or unknown SSID gets
                    // the generic connected text, and a known one is put into the format string.
                    String ssid = state.activeWifiConfig != null ? state.activeWifiConfig.SSID : null;
                    if (TextUtils.isEmpty(ssid) || AppUtils.isUnknownSsid(ssid))
                        wifiConnectionStateText.setText(resources.getString(R.string.wifi_state_connected_to_unknown_wlan));
                    else
                        wifiConnectionStateText.setText(String.format(resources.getString(R.string.wifi_state_connected_to_known_wlan), ssid));
                    wifiConnectionStateText.setTextColor(resources.getColor(R.color.ScsMidGrey));
                    wifiConnectionStateLabel.setTextColor(resources.getColor(R.color.ScsNavy));
                    wifiConnectionStateDetailsIcon.setVisibility(View.VISIBLE);
                    wifi_button_row.setVisibility(View.GONE);
                    break;
                default:
                    wifiConnectionStateIcon.setImageResource(R.drawable.ico_wifi_state_unknown);
                    wifiConnectionStateText.setText(resources.getText(R.string.wifi_state_unknown));
                    wifiConnectionStateText.setTextColor(resources.getColor(R.color.ScsMidGrey));
                    wifiConnectionStateLabel.setTextColor(resources.getColor(R.color.ScsNavy));
                    wifiConnectionStateDetailsIcon.setVisibility(View.VISIBLE);
                    wifi_button_row.setVisibility(View.GONE);
                    break;
            }

            // With Wi-Fi disabled, the profile row and locator hint are hidden and the method
            // returns before the profile switch, so the profile widgets keep their last values,
            // out of sight.
            if (state.wifiConnectionState == WlanConnectionState.WIFI_DISABLED) {
                profileState.setVisibility(View.GONE);
                hotspotLocatorHint.setVisibility(View.GONE);
                return;
            } else {
                switch (state.wifiConnectionState) {
                    case CONNECTED_TO_NON_PWLAN:
                    case CONNECTED_TO_DORVOVEX:
                    case CONNECTED_TO_DORVOVEX_AUTO_LOGIN:
                        // Appends to the text set by the switch above. That switch always calls
                        // setText first, so suffixes never pile up across updates. Example:
                        // connected, STRONG and out of range reads as the connected text, then a
                        // space and the strong suffix, then the out-of-reach text. An unmatched
                        // securityStrength adds no security suffix.
                        switch (state.securityStrength) {
                            case NONE:
                                wifiConnectionStateIcon.setImageResource(R.drawable.ico_wifi_state_connected_unsecured);
                                wifiConnectionStateText.append(" " + resources.getText(R.string.wifi_security_unsecured));
                                break;
                            case WEAK:
                                wifiConnectionStateIcon.setImageResource(R.drawable.ico_wifi_state_connected_weakly_secured);
                                wifiConnectionStateText.append(" " + resources.getText(R.string.wifi_security_weak));
                                break;
                            case STRONG:
                                wifiConnectionStateIcon.setImageResource(R.drawable.ico_wifi_state_connected_secured);
                                wifiConnectionStateText.append(" " + resources.getText(R.string.wifi_security_strong));
                                break;
                            case PROBABLY_STRONG:
                                wifiConnectionStateIcon.setImageResource(R.drawable.ico_wifi_state_connected_secured);
                                wifiConnectionStateText.append(" " + resources.getText(R.string.wifi_security_secured));
                                break;
                            default:
                                wifiConnectionStateIcon.setImageResource(R.drawable.ico_wifi_state_connected_unknown_security);
                                break;
                        }
                        break;
                }

                // The range suffix is appended straight after the current text, without the space
                // that the security suffix gets.
                switch (state.hotspotRange) {
                    case IN_RANGE: {
                        // The in-reach suffix is left off for the two wifiConnectionState values that the
                        // Wi-Fi switch already labels as connected to pwlan.
                        if (state.wifiConnectionState != WlanConnectionState.CONNECTED_TO_DORVOVEX && state.wifiConnectionState != WlanConnectionState.CONNECTED_TO_DORVOVEX_AUTO_LOGIN)
                            wifiConnectionStateText.append(resources.getText(R.string.pwlan_in_reach));

                        // In range, there is no need to locate a hotspot, so the locator hint is
                        // hidden.
                        hotspotLocatorHint.setVisibility(View.GONE);
                        break;
                    }
                    case OUT_OF_RANGE: {
                        wifiConnectionStateText.append(resources.getText(R.string.pwlan_out_of_reach));

                        // The locator button gets a State tag only when it offers launch or
                        // install. An untagged button falls into the static dialog check in
                        // onClick and does nothing. Its row, hidden by other states, shows again
                        // here unless the cases below hide it.
                        hotspotLocatorHint.setVisibility(View.VISIBLE);
                        switch (state.hotspotLocatorAppState) {
                            case INSTALLED:
                                button.setText(resources.getText(R.string.hotspot_locator_launch));
                                button.setTag(state);
                                break;
                            case NOT_INSTALLED:
                                if (AppUtils.canInstallHotspotLocator()) {
                                    button.setText(resources.getText(R.string.hotspot_locator_install));
                                    button.setTag(state);
                                } else {
                                    hotspotLocatorHint.setVisibility(View.GONE);
                                }
                                break;
                            default:
                                hotspotLocatorHint.setVisibility(View.GONE);
                                break;
                        }
                        break;
                    }
                    // An unknown range hides the locator hint and adds no range suffix.
                    default: {
                        hotspotLocatorHint.setVisibility(View.GONE);
                        break;
                    }
                }

                // The profile row is shown for every Wi-Fi state except disabled, which returned
                // above.
                profileState.setVisibility(View.VISIBLE);
            }

            // Fills the profile row from the derived status. Most branches set the icon, the label
            // and text colours, the details icon and the action button together.
            switch (status) {
                case INSTALLED_ENABLED_HIGHEST_PRIORITY:
                case INSTALLED_ENABLED_NOT_HIGHEST_PRIORITY:
                    // An enabled profile while state.connectProblemDetected is true is reported as a connection
                    // error and offered a reinstall.
                    if (state.connectProblemDetected) {
                        // A connect problem on an enabled profile is drawn in red, with a
                        // reinstall button tagged with this state for onClick.
                        profileStateIcon.setImageResource(R.drawable.ico_profile_state_error);
                        profileStateLabel.setTextColor(resources.getColor(R.color.ScsRed));
                        profileStateText.setText(resources.getText(R.string.profile_state_connect_error));
                        profileStateText.setTextColor(resources.getColor(R.color.ScsRed));
                        profileStateDetailsIcon.setVisibility(View.VISIBLE);
                        profile_button.setText(resources.getText(R.string.profile_reinstall));
                        profile_button.setTag(state);

                        // The button shows only when IN_RANGE and the hint only when OUT_OF_RANGE.
                        // With an unknown range neither shows, but the row stays visible.
                        if (state.hotspotRange == HotspotRange.IN_RANGE) {
                            profile_button.setVisibility(View.VISIBLE);
                        } else
                            profile_button.setVisibility(View.GONE);

                        goToPwlanHotspotHint.setText(R.string.go_to_hotspot_to_reinstall);
                        if (state.hotspotRange == HotspotRange.OUT_OF_RANGE)
                            goToPwlanHotspotHint.setVisibility(View.VISIBLE);
                        else
                            goToPwlanHotspotHint.setVisibility(View.GONE);

                        profile_button_row.setVisibility(View.VISIBLE);

                        break;
                    }

                    // An enabled profile with no problem needs no action, so the button row is
                    // hidden.
                    profileStateIcon.setImageResource(R.drawable.ico_profile_state_enabled);
                    profileStateLabel.setTextColor(resources.getColor(R.color.ScsNavy));
                    profileStateText.setText(resources.getText(R.string.profile_state_enabled));
                    profileStateText.setTextColor(resources.getColor(R.color.ScsMidGrey));
                    profileStateDetailsIcon.setVisibility(View.VISIBLE);
                    profile_button_row.setVisibility(View.GONE);
                    break;
                case INSTALLED_ENABLED_EXPIRED:
                    // An expired profile offers an update. The button and hint follow the same
                    // range rule as the reinstall case.
                    profileStateIcon.setImageResource(R.drawable.ico_profile_state_error);
                    profileStateLabel.setTextColor(resources.getColor(R.color.ScsRed));
                    profileStateText.setText(resources.getText(R.string.profile_state_expired));
                    profileStateText.setTextColor(resources.getColor(R.color.ScsRed));
                    profileStateDetailsIcon.setVisibility(View.VISIBLE);
                    profile_button.setText(resources.getText(R.string.profile_update));
                    profile_button.setTag(state);

                    if (state.hotspotRange == HotspotRange.IN_RANGE)
                        profile_button.setVisibility(View.VISIBLE);
                    else
                        profile_button.setVisibility(View.GONE);

                    goToPwlanHotspotHint.setText(R.string.go_to_hotspot_to_update);
                    if (state.hotspotRange == HotspotRange.OUT_OF_RANGE)
                        goToPwlanHotspotHint.setVisibility(View.VISIBLE);
                    else
                        goToPwlanHotspotHint.setVisibility(View.GONE);

                    profile_button_row.setVisibility(View.VISIBLE);

                    break;
                case INSTALLED_ENABLED_NO_DORVOVEX_SIM:
                    // The no-SIM status shows an error with no action button.
                    profileStateIcon.setImageResource(R.drawable.ico_profile_state_error);
                    profileStateLabel.setTextColor(resources.getColor(R.color.ScsRed));
                    profileStateText.setText(resources.getText(R.string.profile_state_no_dorvovex_sim));
                    profileStateText.setTextColor(resources.getColor(R.color.ScsRed));
                    profileStateDetailsIcon.setVisibility(View.VISIBLE);
                    profile_button_row.setVisibility(View.GONE);
                    break;
                case INSTALLED_DISABLED:
                    // Uses the same test as onClick for INSTALLED_DISABLED: reinstall when
                    // a connect problem was detected with a method other than EAP_SIM, otherwise offer enable.
                    if (state.connectProblemDetected && state.eapMethod != EapProfileType.EAP_SIM) {
                        profileStateIcon.setImageResource(R.drawable.ico_profile_state_error);
                        profileStateLabel.setTextColor(resources.getColor(R.color.ScsRed));
                        profileStateText.setText(resources.getText(R.string.profile_state_connect_error));
                        profileStateText.setTextColor(resources.getColor(R.color.ScsRed));
                        profileStateDetailsIcon.setVisibility(View.VISIBLE);
                        profile_button.setText(resources.getText(R.string.profile_reinstall));
                        profile_button.setTag(state);

                        if (state.hotspotRange == HotspotRange.IN_RANGE) {
                            profile_button.setVisibility(View.VISIBLE);
                        } else {
                            profile_button.setVisibility(View.GONE);
                        }

                        goToPwlanHotspotHint.setText(R.string.go_to_hotspot_to_reinstall);
                        if (state.hotspotRange == HotspotRange.OUT_OF_RANGE) {
                            goToPwlanHotspotHint.setVisibility(View.VISIBLE);
                        } else {
                            goToPwlanHotspotHint.setVisibility(View.GONE);
                        }

                        profile_button_row.setVisibility(View.VISIBLE);

                        break;
                    }

                    // A disabled profile without a reinstall case offers enable. The button shows
                    // whatever the range, and the go-to-hotspot hint stays hidden.
                    profileStateIcon.setImageResource(R.drawable.ico_profile_state_error);
                    profileStateLabel.setTextColor(resources.getColor(R.color.ScsRed));
                    profileStateText.setText(resources.getText(R.string.profile_state_disabled));
                    profileStateText.setTextColor(resources.getColor(R.color.ScsRed));
                    profileStateDetailsIcon.setVisibility(View.VISIBLE);
                    profile_button.setText(resources.getText(R.string.profile_enable));
                    profile_button.setTag(state);
                    profile_button.setVisibility(View.VISIBLE);
                    goToPwlanHotspotHint.setVisibility(View.GONE);
                    profile_button_row.setVisibility(View.VISIBLE);
                    break;
                case NOT_INSTALLED:
                    // The grant row becomes visible only in this branch, when the checker reports
                    // that a permission or network location is missing.
                    if (LocationPermissionChecker.isSetupRequired(getActivity())) {
                        // The profile button is hidden and its row kept visible, while the
                        // separate grant row shows the grant button, tagged with this state for
                        // onClick.
                        profile_button.setVisibility(View.GONE);
                        profile_button_row.setVisibility(View.VISIBLE);
                        profileStateText.setText(resources.getText(R.string.permissions_description));
                        profileStateText.setTextColor(resources.getColor(R.color.ScsRed));
                        grantPermissionsButton.setText(resources.getText(R.string.permissions_grant));
                        grantPermissionsButton.setTag(state);
                        grantPermissionsButtonRow.setVisibility(View.VISIBLE);
                        grantPermissionsButton.setVisibility(View.VISIBLE);
                        break;
                    } else {
                        // Without missing permissions, NOT_INSTALLED offers install when in range
                        // and points to the hotspot when out of range.
                        profileStateIcon.setImageResource(R.drawable.ico_profile_state_not_installed);
                        profileStateLabel.setTextColor(resources.getColor(R.color.ScsRed));
                        profileStateText.setText(resources.getText(R.string.profile_state_not_installed));
                        profileStateText.setTextColor(resources.getColor(R.color.ScsRed));
                        profileStateDetailsIcon.setVisibility(View.INVISIBLE);
                        profile_button.setText(resources.getText(R.string.profile_install));
                        profile_button.setTag(state);

                        if (state.hotspotRange == HotspotRange.IN_RANGE)
                            profile_button.setVisibility(View.VISIBLE);
                        else
                            profile_button.setVisibility(View.GONE);

                        goToPwlanHotspotHint.setText(R.string.go_to_hotspot_to_install);
                        if (state.hotspotRange == HotspotRange.OUT_OF_RANGE)
                            goToPwlanHotspotHint.setVisibility(View.VISIBLE);
                        else
                            goToPwlanHotspotHint.setVisibility(View.GONE);

                        profile_button_row.setVisibility(View.VISIBLE);

                        break;
                    }
                case INSTALLING:
                    profileStateIcon.setImageResource(R.drawable.ico_profile_state_not_installed);
                    profileStateLabel.setTextColor(resources.getColor(R.color.ScsNavy));
                    profileStateText.setText(resources.getText(R.string.profile_state_installing));
                    profileStateText.setTextColor(resources.getColor(R.color.ScsMidGrey));
                    profileStateDetailsIcon.setVisibility(View.INVISIBLE);
                    profile_button_row.setVisibility(View.GONE);
                    break;
                default: {
                    // Any other status: a certificate that is ALMOST_EXPIRED draws as enabled but
                    // offers an update under the usual range rule. Otherwise the unknown text is
                    // shown.
                    if (state.certificateValidity == CertificateValidity.ALMOST_EXPIRED) {
                        profileStateIcon.setImageResource(R.drawable.ico_profile_state_enabled);
                        profileStateLabel.setTextColor(resources.getColor(R.color.ScsNavy));
                        profileStateText.setText(resources.getText(R.string.profile_state_enabled));
                        profileStateText.setTextColor(resources.getColor(R.color.ScsMidGrey));
                        profileStateDetailsIcon.setVisibility(View.VISIBLE);
                        profile_button.setText(resources.getText(R.string.profile_update));
                        profile_button.setTag(state);
                        if (state.hotspotRange == HotspotRange.IN_RANGE)
                            profile_button.setVisibility(View.VISIBLE);
                        else
                            profile_button.setVisibility(View.GONE);
                        goToPwlanHotspotHint.setText(R.string.go_to_hotspot_to_update);
                        if (state.hotspotRange == HotspotRange.OUT_OF_RANGE)
                            goToPwlanHotspotHint.setVisibility(View.VISIBLE);
                        else
                            goToPwlanHotspotHint.setVisibility(View.GONE);
                        profile_button_row.setVisibility(View.VISIBLE);
                    } else {
                        // The unknown case sets the install button text, tag and visibility, but
                        // then hides the whole button row.
                        profileStateIcon.setImageResource(R.drawable.ico_profile_state_unknown);
                        profileStateLabel.setTextColor(resources.getColor(R.color.ScsNavy));
                        profileStateText.setText(resources.getText(R.string.profile_state_unknown));
                        profileStateText.setTextColor(resources.getColor(R.color.ScsMidGrey));
                        profileStateDetailsIcon.setVisibility(View.VISIBLE);
                        profile_button.setText(resources.getText(R.string.profile_install));
                        profile_button.setTag(state);

                        if (state.hotspotRange == HotspotRange.IN_RANGE)
                            profile_button.setVisibility(View.VISIBLE);
                        else
                            profile_button.setVisibility(View.GONE);

                        goToPwlanHotspotHint.setText(R.string.go_to_hotspot_to_install);
                        if (state.hotspotRange == HotspotRange.OUT_OF_RANGE)
                            goToPwlanHotspotHint.setVisibility(View.VISIBLE);
                        else
                            goToPwlanHotspotHint.setVisibility(View.GONE);

                        profile_button_row.setVisibility(View.GONE);
                    }
                }
                break;
            }

            return;
        }
    }

    @Override
    public void onClick(View v) {
        // A null view has no id or tag to act on, so the click is ignored.
        if (v == null)
            return;

        int id = v.getId();
        // The tag picks the route. Untagged views open static details dialogs, a State tag runs a
        // button action, and any other tag is ignored.
        Object tag = v.getTag();

        //region Static Dialogs
        if (tag == null) {
            // Static dialogs
            if (id == R.id.profile_state_details_icon) {
                // The same replace-then-show pattern as the install dialog. The dialog gets the
                // fragment's current state field, not a tag.
                FragmentManager fragmentManager = ProfileStatusFragment.this.getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                Fragment existingFragment = fragmentManager.findFragmentByTag(DialogConstants.profileDetailsDialogClassName);
                if (existingFragment != null) {
                    fragmentTransaction.remove(existingFragment);
                }
                fragmentTransaction.addToBackStack(null);
                ProfileDetailsDialog.newInstance(this.state).show(fragmentManager, DialogConstants.profileDetailsDialogClassName);
                fragmentTransaction.commit();
            } else if (id == R.id.wifi_connection_state_details_icon) {
                FragmentManager fragmentManager = ProfileStatusFragment.this.getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                Fragment existingFragment = fragmentManager.findFragmentByTag(DialogConstants.wlanDetailsDialogClassName);
                if (existingFragment != null) {
                    fragmentTransaction.remove(existingFragment);
                }
                fragmentTransaction.addToBackStack(null);
                WlanDetailsDialog.newInstance(this.state).show(fragmentManager, DialogConstants.wlanDetailsDialogClassName);
                fragmentTransaction.commit();
            }
            return;
        }
        //endregion

        State state = null;
        // Only a State tag carries the data the button actions below need.
        if (!(tag instanceof State))
            return;

        state = (State) tag;
        Context context = v.getContext();
        // Without a context none of the actions can start activities or send broadcasts.
        if (context == null)
            return;

        //region Buttons
        if (id == R.id.grant_permissions_button) {
            // Collects the required permissions that are not yet granted and requests just those,
            // with request code 314. The result comes back through the activity's
            // permission-result callback.
            LocationPermissionChecker locationPermissionChecker = new LocationPermissionChecker();
            final List<String> required = LocationPermissionChecker.requiredPermissions();

            final Activity activity = getActivity();

            // toArray fills the array it is given when that array is exactly the list's size.
            final String[] permissions = new String[required.size()];
            {
                required.toArray(permissions);
            }

            final List<String> permissionsNeeded = new ArrayList<>();
            for (String permission : permissions) {
                if (!PermissionChecker.isPermissionGranted(activity, permission))
                    permissionsNeeded.add(permission);
            }

            // needed stays null when every permission is already granted, so no permission dialog
            // is shown.
            String[] needed = null;
            if (!permissionsNeeded.isEmpty()) {
                needed = new String[permissionsNeeded.size()];
                permissionsNeeded.toArray(needed);
            }
            if (needed != null) {
                activity.requestPermissions(needed,
                        314);
            }

            // Check the location settings for a request with balanced power accuracy
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            LocationRequest request = LocationRequest.create();
            request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            builder.addLocationRequest(request);

            SettingsClient settingsClient = LocationServices.getSettingsClient(activity);
            LocationSettingsRequest locationSettingsRequest =
                    builder.build();

            // The location settings are checked in the same click without waiting for the
            // permission dialog. The check runs asynchronously, and its result goes to
            // LocationSettingsCallback along with the checker and the activity.
            settingsClient.checkLocationSettings(locationSettingsRequest)
                    .addOnCompleteListener(new LocationSettingsCallback(locationPermissionChecker, activity));

            return;
        }
        if (id == R.id.hotspot_locator_button) {
            switch (state.hotspotLocatorAppState) {
                case INSTALLED:
                    try {
                        // Any exception from the launch falls into the catch and, with no return,
                        // on into the store case below.
                        context.startActivity(context.getPackageManager().getLaunchIntentForPackage("com.dorvovex.hotspotlocator"));
                        return;
                    } catch (Exception e) {
                        // the locator could not be started, offer it in the store instead
                    }
                    // fall through
                case NOT_INSTALLED:
                    try {
                        Intent intent;
                        // The market scheme is tried first. If it throws, the same listing opens
                        // as a web page, and if that throws too, nothing happens. Other
                        // hotspotLocatorAppState values do nothing.
                        try {
                            intent = new Intent(android.content.Intent.ACTION_VIEW, Uri
                                    .parse("market://details?id=com.dorvovex.hotspotlocator"));
                            // Started through the fragment's startActivity, while the launch above
                            // uses the view's context.
                            startActivity(intent);
                        } catch (Exception e1) {
                            intent = new Intent(android.content.Intent.ACTION_VIEW, Uri
                                    .parse("https://play.google.com/store/apps/details?id=com.dorvovex.hotspotlocator"));
                            startActivity(intent);
                        }
                    } catch (Exception e2) {
                        // no app store to install the WiFi locator
                    }

                    break;
            }

            return;
        }
        if (id == R.id.profile_button) {
            // The status is recomputed from the tagged state, which is the state that was current
            // when the button was drawn.
            switch (state.getStatus()) {
                case INSTALLED_DISABLED: {
                    // Same test as the display code. A reinstall hides the button, removes the
                    // existing profiles, sets up the first step row and broadcasts the install
                    // action.
                    if (state.connectProblemDetected && state.eapMethod != EapProfileType.EAP_SIM) {
                        v.setVisibility(View.GONE);
                        WifiProfiles.removeProfiles(context);
                        // setupInstallationStep1 reads the state field, not the tagged state, to
                        // decide the first step's text and button.
                        setupInstallationStep1(context);
                        AppUtils.sendAppBroadcast(context, DialogConstants.installProfileAction, null);
                        return;
                    }

                    // Enabling needs the saved network's id. Without a config nothing happens and
                    // the button stays visible.
                    if (state.wifiConfig != null) {
                        v.setVisibility(View.GONE);
                        Toast.makeText(context, R.string.toast_enabling_profile, Toast.LENGTH_LONG).show();
                        WifiHelper.enableAndSave(context, state.wifiConfig.networkId);
                    }
                    return;
                }
                case NOT_INSTALLED:
                    // NOT_INSTALLED runs the same install sequence: hide the button, clear
                    // profiles, set up step one and broadcast.
                    v.setVisibility(View.GONE);
                    WifiProfiles.removeProfiles(context);
                    setupInstallationStep1(context);
                    AppUtils.sendAppBroadcast(context, DialogConstants.installProfileAction, null);
                    return;
                case INSTALLED_ENABLED_NOT_HIGHEST_PRIORITY:
                case INSTALLED_ENABLED_HIGHEST_PRIORITY:
                    // Enabled profiles, whatever their priority, are reinstalled with the same
                    // sequence.
                    v.setVisibility(View.GONE);
                    WifiProfiles.removeProfiles(context);
                    setupInstallationStep1(context);
                    AppUtils.sendAppBroadcast(context, DialogConstants.installProfileAction, null);
                    return;
                case INSTALLED_ENABLED_EXPIRED:
                    // An expired profile gets the same sequence, which installs a new profile.
                    // Statuses not listed here do nothing on click.
                    v.setVisibility(View.GONE);
                    WifiProfiles.removeProfiles(context);
                    setupInstallationStep1(context);
                    AppUtils.sendAppBroadcast(context, DialogConstants.installProfileAction, null);
                    return;
            }

            return;
        }
        if (id == R.id.wifi_button) {
            // INVISIBLE keeps the button's space in the layout while Wi-Fi turns on. The next
            // redraw sets the row again from the new state.
            v.setVisibility(View.INVISIBLE);
            Toast.makeText(context, R.string.toast_enabling_wifi, Toast.LENGTH_LONG).show();
            WifiHelper.enableWifi(context);
            return;
        }
        //endregion
    }

    /**
     * Needs the state field to be current, which onStateChanged and the reinstall path in onClick
     * both arrange before calling it. A manual option, with text and a button, shows only when the
     * first step is current and a matching profile exists. Otherwise the automatic text is shown
     * and the button hidden.
     */
    private void setupInstallationStep1(Context context) {
        WifiConfiguration simProfile = WifiProfiles.findProfile(context);

        boolean hasSim = simProfile != null;
        boolean canConfigure = state.installState == InstallationProgress.INSTALLING_1_OF_6;

        // The profile lookup above runs even when there is no view, in which case the result is
        // not used.
        View view = getView();
        if (view == null)
            return;

        TextView step_1_text = (TextView) view.findViewById(R.id.installation_step_1_text);
        Button button = (Button) view.findViewById(R.id.installation_step_1_button);
        // Both views are checked for null, so a layout without the first step row leaves this
        // method with no effect.
        if (step_1_text != null && button != null) {
            step_1_text.setText(canConfigure && hasSim ? R.string.installation_step_1_manual : R.string.installation_step_1_auto);
            button.setVisibility(canConfigure && hasSim ? View.VISIBLE : View.GONE);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Opens the system Wi-Fi settings with request code 61453. The result is
                    // delivered to this fragment's onActivityResult.
                    startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 61453);
                }
            });
        }
    }

    /**
     * Shows the logo background only on a wide screen in landscape, wider than 640 pixels and
     * wider than tall. Examples: 1920 by 1080 gets the logo, 1080 by 1920 does not, and 600 by 400
     * does not because 600 is not over 640.
     */
    private void updateRootBackground() {
        View view = getView();
        if (view == null)
            return;

        View root = view.findViewById(R.id.root);

        DisplayMetrics displayMetrics = root.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        if (screenWidth > 640 && screenWidth > screenHeight)
            root.setBackgroundResource(R.drawable.pwlan_logo);
        else {
            root.setBackground(null);
            // In the no-logo case the background is removed and the padding reset to zero.
            root.setPadding(0, 0, 0, 0);
        }
    }
}
