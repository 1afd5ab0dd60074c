package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.wifi.WifiEnterpriseConfig;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvovex.autologin.R;
import com.dorvovex.autologin.models.State;

/**
 * This class contains a dialog to display details about the current WLAN connection.
 */
public class WlanDetailsDialog extends DialogFragment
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
    public WlanDetailsDialog()
    {
        // Runs for every instance. An instance created without newInstance keeps the empty default
        // State.
        setRetainInstance(true);
    }

    /**
     * Creates and returns a new instance of this class.
     *
     * @param state The current status information.
     * @return A new instance of this class.
     */
    public static WlanDetailsDialog newInstance(final State state)
    {
        // The caller's State is kept by reference, not copied, so later changes to it appear on
        // the next refresh. It must not be null, because onResume passes it to onStateChanged,
        // which reads its fields.
        final WlanDetailsDialog dialog = new WlanDetailsDialog();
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
        // Only the security icon and the OK button are handled here. Clicks from any other view
        // fall through and are ignored.
        switch (view.getId())
        {
            // WLAN Security Details
            case R.id.wlan_details_dialog_security_details_icon:
            {
                // Prepare dialog switch
                final FragmentManager fragmentManager = getFragmentManager();
                final FragmentTransaction transaction = fragmentManager.beginTransaction();
                // The security dialog is shown under this same tag, so any fragment already
                // holding the tag is removed first and at most one stays registered under it.
                final Fragment fragment = fragmentManager.findFragmentByTag(DialogConstants.wlanSecurityDetailsDialogClassName);
                if (fragment != null)
                {
                    transaction.remove(fragment);
                }
                transaction.addToBackStack(null);

                // Show dialog
                WlanSecurityDetailsDialog.newInstance(state).show(fragmentManager, DialogConstants.wlanSecurityDetailsDialogClassName);
                // Commit follows show, so the security dialog is added before the removal is
                // committed.
                transaction.commit();
                // Opening the security dialog leaves this one open; only the OK case calls
                // dismiss.
                break;
            }

            // OK
            case R.id.wlan_details_dialog_ok_button:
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
        // The state is kept for the security icon and the next resume. Nothing is redrawn while
        // no view is held.
        this.state = state;
        final View rootView = getView();
        if (rootView != null)
        {
            final Resources resources = rootView.getResources();

            // SSID Text
            final TextView wlanSsidText = rootView.findViewById(R.id.wlan_details_dialog_ssid_text);

            // Check state
            switch (state.wifiConnectionState)
            {
                // In case of "Wi-Fi Disabled"
                case WIFI_DISABLED:
                {
                    // Show "Wi-Fi Disabled" information instead of the SSID
                    wlanSsidText.setText(resources.getString(R.string.ssid_wifi_disabled));
                    break;
                }

                // In case of "No Wi-Fi Connection"
                case NO_WIFI_CONNECTION:
                {
                    // Show "Not connected" information instead of the SSID
                    wlanSsidText.setText(resources.getString(R.string.ssid_not_connected));
                    break;
                }

                // In other case
                default:
                {
                    // Display the SSID
                    String ssid = state.activeWifiConfig != null
                        ? state.activeWifiConfig.SSID : null;

                    // Every state other than the two above, UNKNOWN included, shows the SSID. A
                    // missing configuration or an empty SSID falls back to the unknown text.
                    if (TextUtils.isEmpty(ssid))
                    {
                        ssid = resources.getString(R.string.ssid_unknown);
                    }

                    // The SSID is shown exactly as stored in the configuration, so any quotes it
                    // carries are shown too.
                    wlanSsidText.setText(ssid);

                    // Check if the SSID of this Profile is hidden
                    if (state.activeWifiConfig != null
                        && state.activeWifiConfig.hiddenSSID)
                    {
                        // This is appended after setText, so the hidden marker follows either the
                        // SSID or the unknown placeholder, with one space between them.
                        wlanSsidText.append(" " + resources.getString(R.string.ssid_hidden));
                    }

                    break;
                }
            }

            // Security standard text
            final TextView wlanSecurityStandardText = rootView.findViewById(R.id.wlan_details_dialog_security_standard_text);

            // Check state
            switch (state.securityType)
            {
                // The security standard comes from securityType. Any value other than the four
                // listed gets the unknown text from the default branch.
                case NONE:
                {
                    wlanSecurityStandardText.setText(R.string.security_standard_none);
                    break;
                }

                case WEP:
                {
                    wlanSecurityStandardText.setText(R.string.security_standard_wep);
                    break;
                }

                case WPA:
                {
                    wlanSecurityStandardText.setText(R.string.security_standard_wpa);
                    break;
                }

                case WPA2:
                {
                    wlanSecurityStandardText.setText(R.string.security_standard_wpa2);
                    break;
                }

                default:
                {
                    wlanSecurityStandardText.setText(R.string.security_standard_unknown);
                    break;
                }
            }

            // Authentication type text
            final TextView wlanAuthenticationTypeText = rootView.findViewById(R.id.wlan_details_dialog_authentication_type_text);

            // Check state
            switch (state.authenticationType)
            {
                // Check for "None"
                case NONE:
                {
                    // Each WEP variant maps to its own label.
                    wlanAuthenticationTypeText.setText(R.string.authentication_type_none);
                    break;
                }

                // Check for "WEP: IEEE 802.1X"
                case WEP_IEEE_8021X:
                {
                    wlanAuthenticationTypeText.setText(R.string.authentication_type_wep_ieee_8021x);
                    break;
                }

                // Check for "WEP: LEAP"
                case WEP_LEAP:
                {
                    wlanAuthenticationTypeText.setText(R.string.authentication_type_wep_leap);
                    break;
                }

                // Check for "WEP: Open"
                case WEP_OPEN:
                {
                    wlanAuthenticationTypeText.setText(R.string.authentication_type_wep_open);
                    break;
                }

                // Check for "WEP: Shared"
                case WEP_SHARED:
                {
                    wlanAuthenticationTypeText.setText(R.string.authentication_type_wep_shared);
                    break;
                }

                // Check for "WEP: Open or Shared"
                case WEP_OPEN_OR_SHARED:
                {
                    wlanAuthenticationTypeText.setText(R.string.authentication_type_wep_open_or_shared);
                    break;
                }

                // Check for "WPA or WPA2: PSK"
                case WPA_OR_WPA2_PSK:
                {
                    // Check if WPA or WPA2 is used exclusively
                    switch (state.securityType)
                    {
                        // PSK covers WPA and WPA2 together, so securityType picks the specific
                        // label. Any other standard keeps the combined label.
                        case WPA:
                        {
                            wlanAuthenticationTypeText.setText(R.string.authentication_type_wpa_psk);
                            break;
                        }

                        case WPA2:
                        {
                            wlanAuthenticationTypeText.setText(R.string.authentication_type_wpa2_psk);
                            break;
                        }

                        default:
                        {
                            wlanAuthenticationTypeText.setText(R.string.authentication_type_wpa_or_wpa2_psk);
                            break;
                        }
                    }

                    break;
                }

                // Check for "WPA or WPA2: EAP"
                case WPA_OR_WPA2_EAP:
                {
                    // EAP type text
                    String wlanEapType = null;
                    // This is assigned only when an enterprise configuration exists, and it is
                    // read only inside that branch.
                    final int myEapMethod;

                    // Check if WPA or WPA2 is used exclusively
                    switch (state.securityType)
                    {
                        // Every branch must set the base label with setText, because the EAP
                        // suffix below is appended to it. A branch that skipped setText would
                        // leave the text from the previous refresh in place.
                        case WPA:
                        {
                            wlanAuthenticationTypeText.setText(R.string.authentication_type_wpa_eap);
                            break;
                        }

                        case WPA2:
                        {
                            wlanAuthenticationTypeText.setText(R.string.authentication_type_wpa2_eap);
                            break;
                        }

                        default:
                        {
                            wlanAuthenticationTypeText.setText(R.string.authentication_type_wpa_or_wpa2_eap);
                            break;
                        }
                    }

                    // Set EAP Configuration
                    final WifiEnterpriseConfig enterpriseConfig = state.activeWifiConfig != null
                        ? state.activeWifiConfig.enterpriseConfig : null;

                    // A missing configuration, or an EAP method not listed below, leaves
                    // wlanEapType null, and then no suffix is added.
                    if (enterpriseConfig != null)
                    {
                        // Get the used EAP method
                        myEapMethod = enterpriseConfig.getEapMethod();
                        switch (myEapMethod)
                        {
                            // Check for "PEAP"
                            case WifiEnterpriseConfig.Eap.PEAP:
                            {
                                // Add additional information for "PEAP"
                                final int myPhase2Method = enterpriseConfig.getPhase2Method();
                                // For PEAP the inner phase-2 method is shown. An unlisted phase-2
                                // method still yields the PEAP unknown text, so PEAP always gets a
                                // suffix.
                                switch (myPhase2Method)
                                {
                                    // Check for "None"
                                    case WifiEnterpriseConfig.Phase2.NONE:
                                    {
                                        // Show information
                                        wlanEapType = resources.getString(R.string.authentication_type_peap_none);
                                        break;
                                    }

                                    // Check for "PAP"
                                    case WifiEnterpriseConfig.Phase2.PAP:
                                    {
                                        // Show information
                                        wlanEapType = resources.getString(R.string.authentication_type_peap_pap);
                                        break;
                                    }

                                    // Check for "MSCHAP"
                                    case WifiEnterpriseConfig.Phase2.MSCHAP:
                                    {
                                        // Show information
                                        wlanEapType = resources.getString(R.string.authentication_type_peap_mschap);
                                        break;
                                    }

                                    // Check for "MSCHAPV2"
                                    case WifiEnterpriseConfig.Phase2.MSCHAPV2:
                                    {
                                        // Show information
                                        wlanEapType = resources.getString(R.string.authentication_type_peap_mschapv2);
                                        break;
                                    }

                                    // Check for "GTC"
                                    case WifiEnterpriseConfig.Phase2.GTC:
                                    {
                                        // Show information
                                        wlanEapType = resources.getString(R.string.authentication_type_peap_gtc);
                                        break;
                                    }

                                    default:
                                    {
                                        wlanEapType = resources.getString(R.string.authentication_type_peap_unknown);
                                        break;
                                    }
                                }

                                break;
                            }

                            // Check for "TLS"
                            case WifiEnterpriseConfig.Eap.TLS:
                            {
                                wlanEapType = resources.getString(R.string.authentication_type_eap_tls);
                                break;
                            }

                            // Check for "TTLS"
                            case WifiEnterpriseConfig.Eap.TTLS:
                            {
                                wlanEapType = resources.getString(R.string.authentication_type_eap_ttls);
                                break;
                            }

                            // Check for "PWD"
                            case WifiEnterpriseConfig.Eap.PWD:
                            {
                                wlanEapType = resources.getString(R.string.authentication_type_eap_pwd);
                                break;
                            }

                            // Check for "SIM"
                            case WifiEnterpriseConfig.Eap.SIM:
                            {
                                wlanEapType = resources.getString(R.string.authentication_type_eap_sim);
                                break;
                            }

                            // Check for "AKA"
                            case WifiEnterpriseConfig.Eap.AKA:
                            {
                                wlanEapType = resources.getString(R.string.authentication_type_eap_aka);
                                break;
                            }
                        }
                    }

                    // Check if information is available
                    if (!TextUtils.isEmpty(wlanEapType))
                    {
                        // With base text A and EAP text B, the three appends make the field read
                        // "A (B)".
                        wlanAuthenticationTypeText.append(" (");
                        wlanAuthenticationTypeText.append(wlanEapType);
                        wlanAuthenticationTypeText.append(")");
                    }

                    break;
                }

                // Check for "Unknown: Not mentioned in this specific view"
                case UNKNOWN:
                // UNKNOWN is listed next to default so that it is matched explicitly. It and any
                // unlisted constant show the unknown text.
                default:
                {
                    wlanAuthenticationTypeText.setText(R.string.authentication_type_unknown);
                    break;
                }
            }

            // Encryption type text
            final TextView wlanEncryptionTypeText = rootView.findViewById(R.id.wlan_details_dialog_encryption_type_text);

            // Check state
            switch (state.encryptionType)
            {
                // Check for "None"
                case NONE:
                {
                    wlanEncryptionTypeText.setText(R.string.encryption_type_none);
                    break;
                }

                // Check for "RC4"
                case RC4:
                {
                    wlanEncryptionTypeText.setText(R.string.encryption_type_rc4);
                    break;
                }

                // Check for "TKIP"
                case TKIP:
                {
                    wlanEncryptionTypeText.setText(R.string.encryption_type_tkip);
                    break;
                }

                // Check for "CCMP"
                case CCMP:
                {
                    wlanEncryptionTypeText.setText(R.string.encryption_type_ccmp);
                    break;
                }

                // Check for "Unknown: Not mentioned in this specific view"
                case UNKNOWN:
                // UNKNOWN and any constant not listed above both show the unknown encryption text.
                default:
                {
                    wlanEncryptionTypeText.setText(R.string.encryption_type_unknown);
                    break;
                }
            }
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
        // attachToRoot is false: the container only supplies layout parameters, and the host
        // attaches the returned view.
        return inflater.inflate(R.layout.wlan_details_dialog_layout, container, false);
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

        // Get button for WLAN Security details
        final ImageView wlanSecurityDetails = view.findViewById(R.id.wlan_details_dialog_security_details_icon);

        // Set click listener
        wlanSecurityDetails.setClickable(true);
        // Both clickable views route to this class's onClick, which tells them apart by view id.
        wlanSecurityDetails.setOnClickListener(this);

        // Get button for additional configuration
        final Button okButton = view.findViewById(R.id.wlan_details_dialog_ok_button);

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
        // Only retained instances lose the listener. It is cleared before the super call, so
        // nothing dismissed during teardown reaches it.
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
    public void onCancel(DialogInterface dialog) {
        // Cancelling only delegates to the base class. Unlike OK, it does not call
        // dismiss() here.
        super.onCancel(dialog);
    }
}
