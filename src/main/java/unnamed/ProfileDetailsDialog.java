/*
 * Shows a dialog that renders a profile State as three rows: status, authentication type and
 * certificate expiration. Each row is drawn as an icon, a label colour and a text. The State
 * arrives through newInstance or onStateChanged, which stores it and, once a view exists, redraws
 * every row. onResume replays the stored State, so a new view catches up with changes received
 * while no view existed. The instance is retained across configuration changes, and the OK button
 * dismisses it.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvovex.autologin.R;
import com.dorvovex.autologin.models.State;

import java.util.Date;
import java.util.TimeZone;

public class ProfileDetailsDialog extends DialogFragment implements View.OnClickListener, StateListener {
	/**
	 * Starts as an empty State so onResume has something to render when the fragment is created
	 * through the public constructor rather than newInstance.
	 */
	private State state = new State();
	/**
	 * Screen position the dialog is moved to on every resume; while null the dialog keeps its
	 * default placement.
	 */
	private Point anchor;

	// constructor-related methods
	public ProfileDetailsDialog() {
		// The State lives only in a field, not in the arguments bundle, so retaining the instance
		// is what keeps it across configuration changes.
		setRetainInstance(true);
	}

	public static ProfileDetailsDialog newInstance(State state) {
		ProfileDetailsDialog f = new ProfileDetailsDialog();

			// The State object is kept as passed, and its lifetime is tied to this fragment
			// instance.
			f.state = state;

		return f;
	}

	// fragment lifecycle events
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching to the container; the dialog adds the view to its own window.
		return inflater.inflate(R.layout.profile_details_dialog_layout, container, false);
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// apply font face
		AppUtils.applyTypeface(view, FontCache.getAppTypeface(getContext()), true);

		Button okButton = (Button) view.findViewById(R.id.profile_details_dialog_ok_button);
		// The fragment itself handles the click, and onClick tells views apart by id.
		okButton.setOnClickListener(this);
	}

	@Override
	public final void onResume() {
		if (anchor != null)
			AppUtils.moveDialog(this, anchor.x, anchor.y);

		super.onResume();

		// The view may have been rebuilt, for example after rotation, so the stored State is
		// applied again here; onStateChanged reassigns the same State, which changes nothing.
		onStateChanged(state);
	}

	@Override
	public final void onDestroyView() {
		if (getDialog() != null && getShowsDialog()) {
			// With a retained instance, clearing the listener stops DialogFragment's own dismiss
			// handling from dismissing the kept fragment when its view is torn down during a
			// configuration change.
			getDialog().setOnDismissListener(null);
		}

		super.onDestroyView();
	}

	// state listener methods
	@Override
	public final void onStateChanged(State newState) {
        // The State is stored before the view check, so an update that arrives while no view
        // exists is not lost; onResume renders it later.
        state = newState;
        if (getView() == null)
        	return;

        Resources res = getView().getResources();
        View layout = getView();
        ImageView stateIcon;
        TextView stateLabel;
        TextView stateText;

        // update status text
        stateIcon = (ImageView) layout.findViewById(R.id.profile_details_dialog_state_icon);
        stateLabel = (TextView) layout.findViewById(R.id.profile_details_dialog_state_label);
        stateText = (TextView) layout.findViewById(R.id.profile_details_dialog_state_text);

        // Default message; only the INSTALLED_DISABLED case replaces it, choosing between the
        // disabled and the connect-error text.
        int errorMsgId = R.string.profile_state_connect_error;
        switch (newState.getStatus()) {
            case NOT_INSTALLED:
                stateIcon.setImageResource(R.drawable.ico_profile_state_not_installed);
                stateLabel.setTextColor(res.getColor(R.color.ScsRed));
                stateText.setText(R.string.profile_state_not_installed);
                stateText.setTextColor(res.getColor(R.color.ScsRed));
                break;

            case INSTALLING:
                stateIcon.setImageResource(R.drawable.ico_profile_state_not_installed);
                stateLabel.setTextColor(res.getColor(R.color.ScsNavy));
                stateText.setText(R.string.profile_state_installing);
                stateText.setTextColor(res.getColor(R.color.ScsMidGrey));
                break;

            case INSTALLED_DISABLED:
                stateIcon.setImageResource(R.drawable.ico_profile_state_error);
                stateLabel.setTextColor(res.getColor(R.color.ScsRed));
                // Example: a disabled profile with connectProblemDetected true shows the
                // connect-error text instead of the disabled text.
                errorMsgId = !newState.connectProblemDetected ? R.string.profile_state_disabled : R.string.profile_state_connect_error;
                stateText.setText(errorMsgId);
                stateText.setTextColor(res.getColor(R.color.ScsRed));
                break;

            case INSTALLED_ENABLED_EXPIRED:
                stateIcon.setImageResource(R.drawable.ico_profile_state_error);
                stateLabel.setTextColor(res.getColor(R.color.ScsRed));
                stateText.setText(R.string.profile_state_expired);
                stateText.setTextColor(res.getColor(R.color.ScsRed));
                break;

            case INSTALLED_ENABLED_NO_DORVOVEX_SIM:
                stateIcon.setImageResource(R.drawable.ico_profile_state_error);
                stateLabel.setTextColor(res.getColor(R.color.ScsRed));
                stateText.setText(R.string.profile_details_state_no_dorvovex_sim);
                stateText.setTextColor(res.getColor(R.color.ScsRed));
                break;

            case INSTALLED_ENABLED_NOT_HIGHEST_PRIORITY:
                // An enabled profile with a detected connection problem is drawn exactly like the
                // error states: error icon and red label and text.
                if (newState.connectProblemDetected) {
	                stateIcon.setImageResource(R.drawable.ico_profile_state_error);
	                stateLabel.setTextColor(res.getColor(R.color.ScsRed));
	                stateText.setText(R.string.profile_state_connect_error);
	                stateText.setTextColor(res.getColor(R.color.ScsRed));
                }
                else {
	                stateIcon.setImageResource(R.drawable.ico_profile_state_enabled);
	                stateLabel.setTextColor(res.getColor(R.color.ScsNavy));
	                stateText.setText(R.string.profile_state_enabled);
	                // The priority suffix is appended to the enabled text, so the shown text is
	                // the two resources joined with nothing inserted between them.
	                stateText.append(res.getText(R.string.profile_details_state_suffix_not_highest_priority));
	                stateText.setTextColor(res.getColor(R.color.ScsMidGrey));
                }
                break;

            case INSTALLED_ENABLED_HIGHEST_PRIORITY:
                if (newState.connectProblemDetected) {
	                stateIcon.setImageResource(R.drawable.ico_profile_state_error);
	                stateLabel.setTextColor(res.getColor(R.color.ScsRed));
	                stateText.setText(R.string.profile_state_connect_error);
	                stateText.setTextColor(res.getColor(R.color.ScsRed));
                }
                else {
	                stateIcon.setImageResource(R.drawable.ico_profile_state_enabled);
	                stateLabel.setTextColor(res.getColor(R.color.ScsNavy));
	                stateText.setText(R.string.profile_state_enabled);
	                stateText.append(res.getText(R.string.profile_details_state_suffix_highest_priority));
	                stateText.setTextColor(res.getColor(R.color.ScsMidGrey));
                }
                break;

            // Any status not listed above gets the unknown icon and neutral colours.
            default:
                stateIcon.setImageResource(R.drawable.ico_profile_state_unknown);
                stateLabel.setTextColor(res.getColor(R.color.ScsNavy));
                stateText.setText(R.string.profile_state_unknown);
                stateText.setTextColor(res.getColor(R.color.ScsMidGrey));
                break;
        }

        // update connection type
        ImageView typeIcon = (ImageView) layout.findViewById(R.id.profile_details_dialog_type_icon);
        TextView typeLabel = (TextView) layout.findViewById(R.id.profile_details_dialog_type_label);
        TextView typeText = (TextView) layout.findViewById(R.id.profile_details_dialog_type_text);

        // The label and text turn red only when no EAP method is installed; every other case uses
        // navy and mid grey with the same icon.
        switch (newState.eapMethod) {
            case NOT_INSTALLED:
                typeIcon.setImageResource(R.drawable.ico_authentication_type);
                typeLabel.setTextColor(res.getColor(R.color.ScsRed));
                typeText.setText(R.string.profile_type_not_installed);
                typeText.setTextColor(res.getColor(R.color.ScsRed));
                break;

            case EAP_TTLS:
                typeIcon.setImageResource(R.drawable.ico_authentication_type);
                typeLabel.setTextColor(res.getColor(R.color.ScsNavy));
                typeText.setText(R.string.profile_type_eap_ttls);
                typeText.setTextColor(res.getColor(R.color.ScsMidGrey));
                break;

            case EAP_SIM:
                typeIcon.setImageResource(R.drawable.ico_authentication_type);
                typeLabel.setTextColor(res.getColor(R.color.ScsNavy));
                typeText.setText(R.string.profile_type_eap_sim);
                typeText.setTextColor(res.getColor(R.color.ScsMidGrey));
                break;

            default:
                typeIcon.setImageResource(R.drawable.ico_authentication_type);
                typeLabel.setTextColor(res.getColor(R.color.ScsNavy));
                typeText.setText(R.string.profile_type_unknown);
                typeText.setTextColor(res.getColor(R.color.ScsMidGrey));
                break;
        }

        // update expiration
        ImageView expIcon = (ImageView) layout.findViewById(R.id.profile_details_dialog_expiration_icon);
        TextView expLabel = (TextView) layout.findViewById(R.id.profile_details_dialog_expiration_label);
        TextView expText = (TextView) layout.findViewById(R.id.profile_details_dialog_expiration_text);
        // expirationDate is treated as a UTC instant and shifted to the device's default time zone
        // before it is formatted.
        TimeZone utc = TimeZone.getTimeZone("UTC");
        TimeZone localTz = null;
        Date certDate = null;
        String formatStr = null;
        int unknownExpirationTextId;

        unknownExpirationTextId = R.string.profile_expiration_state_unknown;
        switch (newState.certificateValidity) {
            case NOT_INSTALLED:
                // NOT_INSTALLED, ALMOST_EXPIRED, VALID and the default case leave the text colour
                // to the mid-grey applied after the switch.
                expIcon.setImageResource(R.drawable.ico_expiration_state_valid);
                expLabel.setTextColor(res.getColor(R.color.ScsNavy));
                expText.setText(R.string.profile_expiration_state_not_installed);
                break;

            case EXPIRED:
                expIcon.setImageResource(R.drawable.ico_expiration_state_expired);
                expLabel.setTextColor(res.getColor(R.color.ScsRed));
                expText.setText(R.string.profile_expiration_state_expired);
                expText.setTextColor(res.getColor(R.color.ScsRed));
                // Returns instead of breaking, so the red text colour set here is not overwritten
                // by the mid-grey at the end; this section must stay last in the method for that
                // to hold.
                return;

            case ALMOST_EXPIRED:
                expIcon.setImageResource(R.drawable.ico_expiration_state_valid);
                expLabel.setTextColor(res.getColor(R.color.ScsNavy));
                expText.setText(R.string.profile_expiration_state_almost_expired);
                break;

            case VALID:
                expIcon.setImageResource(R.drawable.ico_expiration_state_valid);
                expLabel.setTextColor(res.getColor(R.color.ScsNavy));
                // The resource string is used as a format template, filled with the locally
                // formatted date when a date is known.
                formatStr = getView().getResources().getString(R.string.profile_expiration_state_valid);
                // A value of zero or less means no date. Example: expirationDate 0 with EAP_SIM
                // shows the automatic text, and with EAP_TTLS the unknown text.
                if (newState.expirationDate > 0) {
                    localTz = TimeZone.getDefault();
                    certDate = AppUtils.convertTimeZone(new Date(newState.expirationDate), utc, localTz);
                    formatStr = String.format(formatStr, AppUtils.formatDate(certDate, AppUtils.getDateFormat(getView().getContext())));
                }
                else if (newState.eapMethod == EapProfileType.EAP_SIM) {
                    formatStr = res.getString(R.string.profile_expiration_state_automatic);
                }
                else {
                    formatStr = res.getString(unknownExpirationTextId);
                }
                expText.setText(formatStr);
                break;

            default:
                expLabel.setTextColor(res.getColor(R.color.ScsNavy));
                // Without a known validity, an EAP_SIM profile still gets the valid icon and the
                // automatic text; any other method gets the unknown icon.
                if (newState.eapMethod == EapProfileType.EAP_SIM) {
                    expIcon.setImageResource(R.drawable.ico_expiration_state_valid);
                    expText.setText(R.string.profile_expiration_state_automatic);
                }
                else {
                    expIcon.setImageResource(R.drawable.ico_expiration_state_unknown);
                    expText.setText(R.string.profile_expiration_state_unknown);
                }
                break;
        }

        // Reached by every expiration case except EXPIRED, which returned early.
        expText.setTextColor(res.getColor(R.color.ScsMidGrey));
	}

	// implement dialog methods
	@Override
	public void onCancel(DialogInterface dialogInterface) {
		super.onCancel(dialogInterface);
	}

	// implement view.onclicklistener methods
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.profile_details_dialog_ok_button:
				// OK only closes the dialog; no data is sent back.
				dismiss();
				break;
		}
	}
}
