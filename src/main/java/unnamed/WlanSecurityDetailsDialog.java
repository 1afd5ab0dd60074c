package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorvovex.autologin.R;
import com.dorvovex.autologin.models.State;

/**
 * This class contains a dialog to display security information of the current WLAN connection.
 */
public class WlanSecurityDetailsDialog extends DialogFragment
    implements View.OnClickListener, StateListener
{

    //********************************
    // Members
    //********************************

    /**
     * Contains the current status information.
     */
    private State state = new State();

    /**
     * Contain the position of the dialog.
     */
    private Point dialogPosition;

    //********************************
    // Public Methods
    //********************************

    /**
     * The constructor of this class.
     * Creates a new instance of this class.
     */
    public WlanSecurityDetailsDialog()
    {
        // Runs for every instance, including one created without newInstance, which keeps the
        // empty default State.
        setRetainInstance(true);
    }

    /**
     * Creates and returns a new instance of this class.
     *
     * @param state The current status information.
     * @return A new instance of this class.
     */
    public static WlanSecurityDetailsDialog newInstance(final State state)
    {
        // The State is kept by reference, as in WlanDetailsDialog. It must not be null, because
        // onResume refreshes from it.
        final WlanSecurityDetailsDialog dialog = new WlanSecurityDetailsDialog();
        dialog.state = state;
        return dialog;
    }

    //********************************
    // OnClickListener Methods
    //********************************

    /**
     * This method will be called when the view is clicked.
     * Handles the button click event for the dialog.
     *
     * @param view The corresponding view.
     */
    @Override
    public void onClick(final View view)
    {
        // Only the OK button is wired to this listener; any other id is ignored.
        switch (view.getId())
        {
            // OK
            case R.id.wlan_security_details_dialog_ok_button:
            {
                // Close dialog
                dismiss();

                break;
            }
        }
    }

    //********************************
    // StateListener Methods
    //********************************

    /**
     * This method will be called whenever an activity needs to be refreshed.
     * Use this to handle the status update and refresh the UI elements.
     *
     * @param state The current status information.
     */
    @Override
    public final void onStateChanged(final State state)
    {
        // The state is kept for the next resume. Nothing is redrawn while no view is held.
        this.state = state;
        final View rootView = getView();
        if (rootView != null)
        {
            // Security information text
            final TextView wlanSecurityText = rootView.findViewById(R.id.wlan_security_details_dialog_text);

            // Check state
            final int resourceId;
            // resourceId is final and starts unassigned, so every branch must set it exactly once.
            // The compiler rejects a branch that does not.
            switch (state.securityType)
            {
                // For an open network, only the state compared here gives the pwlan text. The
                // auto-login state and all other states give the non-pwlan text.
                case NONE:
                {
                    if (state.wifiConnectionState == WlanConnectionState.CONNECTED_TO_DORVOVEX)
                    {
                        resourceId = R.string.wlan_security_open_pwlan;
                    }
                    else
                    {
                        resourceId = R.string.wlan_security_open_non_pwlan;
                    }

                    break;
                }

                case WEP:
                {
                    resourceId = R.string.wlan_security_wep;
                    break;
                }

                // TKIP is checked first and on its own, so WPA with TKIP gets the PSK TKIP text
                // whatever authenticationType says. CCMP then splits the rest by PSK or EAP.
                case WPA:
                {
                    // Check if TKIP is used
                    if (state.encryptionType == EncryptionType.TKIP)
                    {
                        resourceId = R.string.wlan_security_wpa_psk_tkip;
                    }
                    // Check for: "WPA or WPA2: PSK" with CCMP
                    else if (state.authenticationType == AuthenticationType.WPA_OR_WPA2_PSK
                        && state.encryptionType == EncryptionType.CCMP)
                    {
                        resourceId = R.string.wlan_security_wpa_psk_ccmp;
                    }
                    else if (state.authenticationType == AuthenticationType.WPA_OR_WPA2_EAP
                        && state.encryptionType == EncryptionType.CCMP)
                    {
                        resourceId = R.string.wlan_security_wpa_eap_ccmp;
                    }
                    else
                    {
                        resourceId = R.string.wlan_security_unknown;
                    }

                    break;
                }

                // There is no TKIP case here, so WPA2 with TKIP, or with any cipher other than
                // CCMP, shows the unknown text.
                case WPA2:
                {
                    // Check for: "WPA or WPA2: PSK" with CCMP
                    if (state.authenticationType == AuthenticationType.WPA_OR_WPA2_PSK
                        && state.encryptionType == EncryptionType.CCMP)
                    {
                        resourceId = R.string.wlan_security_wpa2_psk_ccmp;
                    }
                    // Check for: "WPA or WPA2: EAP" with CCMP
                    else if (state.authenticationType == AuthenticationType.WPA_OR_WPA2_EAP
                        && state.encryptionType == EncryptionType.CCMP)
                    {
                        // This is the reverse of the open-network case: here only the auto-login
                        // state selects the pwlan text.
                        if (state.wifiConnectionState == WlanConnectionState.CONNECTED_TO_DORVOVEX_AUTO_LOGIN)
                        {
                            resourceId = R.string.wlan_security_wpa2_eap_ccmp_pwlan;
                        }
                        else
                        {
                            resourceId = R.string.wlan_security_wpa2_eap_ccmp_non_pwlan;
                        }
                    }
                    else
                    {
                        resourceId = R.string.wlan_security_unknown;
                    }

                    break;
                }

                // Reached for any other validation state. The no-Wi-Fi text appears only here, so
                // disabled Wi-Fi with one of the listed standards shows that standard's text
                // instead.
                default:
                {
                    // Check if Wi-Fi is disabled
                    if (state.wifiConnectionState == WlanConnectionState.WIFI_DISABLED)
                    {
                        resourceId = R.string.wlan_security_no_wifi;
                    }
                    else
                    {
                        resourceId = R.string.wlan_security_unknown;
                    }

                    break;
                }
            }

            // Update text
            wlanSecurityText.setText(resourceId);
        }
    }

    //********************************
    // Fragment Methods
    //********************************

    /**
     * This method will be called when this fragment is being created.
     * The returning view will be used as the view for this fragment.
     *
     * @param inflater The LayoutInflater object that can be used to inflate any views in the fragment.
     * @param container If non-null, this is the parent view that the fragment's UI should be attached to.
     *                  The fragment should not add the view itself, but this can be used to generate the LayoutParams of the view.
     * @return The corresponding view containing the UI items.
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.wlan_security_details_dialog_layout, container, false);
    }

    /**
     * This method will be called immediately after onCreateView(LayoutInflater, ViewGroup) has returned.
     *
     * @param view The View returned by onCreateView.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state as given here.
     */
    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        // Important call to super class
        super.onViewCreated(view, savedInstanceState);

        // Apply the app typeface to the UI elements
        AppUtils.applyTypeface(view, FontCache.getAppTypeface(getContext()), true);

        // Get button for additional configuration
        final Button okButton = view.findViewById(R.id.wlan_security_details_dialog_ok_button);

        // Attach the click listener
        okButton.setOnClickListener(this);
    }

    /**
     * This method will be called when the fragment is visible to the user and can interact with the user.
     */
    @Override
    public final void onResume()
    {
        // Ensure that we have a position
        if (dialogPosition != null)
        {
            // Set position
            AppUtils.moveDialog(this, dialogPosition.x, dialogPosition.y);
        }

        // Display dialog
        super.onResume();

        // Update configuration information
        onStateChanged(state);
    }

    /**
     * This method will be called when the view of this fragment is being destroyed.
     */
    @Override
    public final void onDestroyView()
    {
        // Check if a valid dialog is defined
        final Dialog dialog = getDialog();
        if (dialog != null && getRetainInstance())
        {
            // Detach the dismiss listener
            dialog.setOnDismissListener(null);
        }

        //  Important call to super class
        super.onDestroyView();
    }

    /**
     * This method will be called when the dialog is cancelled.
     *
     * @param dialog The corresponding dialog.
     */
    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
    }
}
