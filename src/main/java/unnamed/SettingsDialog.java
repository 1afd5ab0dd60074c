/*
 * Lets the user edit three boolean settings, two of them through tappable checkbox icons, and
 * saves them only when OK is pressed. Values are loaded once the activity exists. The saved
 * instance state is preferred over the "autologin.prefs" store, so unconfirmed edits survive
 * recreation. onResume draws the checkboxes from the fields, and onClick toggles fields and icons
 * together. OK writes all three values to preferences and sends an app broadcast; Cancel just
 * dismisses and leaves stored preferences untouched.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.dorvovex.autologin.R;

public class SettingsDialog extends DialogFragment implements View.OnClickListener {
	/**
	 * Every setting defaults to true, matching the fallback used when reading both the bundle and
	 * preferences. showExpiration has no click target here, so it is written back exactly as it
	 * was loaded.
	 */
	private boolean showExpiration = true;
	private boolean protectPriority = true;
	private boolean showSecurityStrength = true;
	private Point anchor;

	// constructor-related methods
	public SettingsDialog() {
		setRetainInstance(true);
	}

	public static SettingsDialog newInstance() {
		return new SettingsDialog();
	}

	// activity lifecycle events
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Saved state wins over preferences because it holds toggles the user made but has not yet
		// confirmed with OK.
		if (savedInstanceState != null) {
			showExpiration = savedInstanceState.getBoolean("showExpirationNotification", true);
			protectPriority = savedInstanceState.getBoolean("protectProfilePriority", true);
			showSecurityStrength = savedInstanceState.getBoolean("showSecurityStrength", true);
		}
		else {
			FragmentActivity activity = getActivity();
			if (activity != null) {
				showExpiration = AppUtils.getBooleanPreference(activity, "autologin.prefs", "showExpirationNotification", true);
				protectPriority = AppUtils.getBooleanPreference(activity, "autologin.prefs", "protectProfilePriority", true);
				showSecurityStrength = AppUtils.getBooleanPreference(activity, "autologin.prefs", "showSecurityStrength", true);
			}
		}
	}

	// fragment lifecycle events
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings_dialog_layout, container, false);

		// apply font face
		AppUtils.applyTypeface(view, FontCache.getAppTypeface(getContext()), true);

		// set click events
		ImageView priorityMonitoringView = (ImageView) view.findViewById(R.id.settings_dialog_priority_monitoring_icon);
		// Tapping the icon itself toggles the setting; there is no separate checkbox widget.
		priorityMonitoringView.setOnClickListener(this);

		ImageView showSecurityStrengthView = (ImageView) view.findViewById(R.id.settings_dialog_wifi_security_notification_icon);
		showSecurityStrengthView.setOnClickListener(this);

		Button cancelButton = (Button) view.findViewById(R.id.settings_dialog_cancel_button);
		cancelButton.setOnClickListener(this);

		Button okButton = (Button) view.findViewById(R.id.settings_dialog_ok_button);
		okButton.setOnClickListener(this);

		return view;
	}

	@Override
	public final void onResume() {
		if (anchor != null) {
			AppUtils.moveDialog(this, anchor.x, anchor.y);
		}

		super.onResume();

		if (getView() == null)
			return;

		// update priority monitoring
		ImageView priorityMonitoringView = (ImageView) getView().findViewById(R.id.settings_dialog_priority_monitoring_icon);
		// onActivityCreated has already run by now, so the icons show the loaded or restored
		// values rather than the layout's initial drawable.
		priorityMonitoringView.setImageResource(protectPriority ? R.drawable.ico_checkbox_checked : R.drawable.ico_checkbox_unchecked);

		// update show security strength
		ImageView showSecurityStrengthView = (ImageView) getView().findViewById(R.id.settings_dialog_wifi_security_notification_icon);
		showSecurityStrengthView.setImageResource(showSecurityStrength ? R.drawable.ico_checkbox_checked : R.drawable.ico_checkbox_unchecked);
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Uses the same keys that onActivityCreated reads back and that serve as preference names,
		// so each value restores into its own field.
		outState.putBoolean("showExpirationNotification", showExpiration);
		outState.putBoolean("protectProfilePriority", protectPriority);
		outState.putBoolean("showSecurityStrength", showSecurityStrength);
	}

	@Override
	public final void onDestroyView() {
		if (getDialog() != null && getShowsDialog()) {
			// Same retained-instance guard as in the other dialogs: it keeps the dismiss listener
			// from dismissing the kept fragment during a configuration change.
			getDialog().setOnDismissListener(null);
		}

		super.onDestroyView();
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
			case R.id.settings_dialog_priority_monitoring_icon:
				// The field and the tapped icon are updated together, so the checkbox matches the
				// value without waiting for onResume.
				protectPriority = !protectPriority;
				((ImageView)v).setImageResource(protectPriority ? R.drawable.ico_checkbox_checked : R.drawable.ico_checkbox_unchecked);
				break;

			case R.id.settings_dialog_wifi_security_notification_icon:
				showSecurityStrength = !showSecurityStrength;
				((ImageView)v).setImageResource(showSecurityStrength ? R.drawable.ico_checkbox_checked : R.drawable.ico_checkbox_unchecked);
				break;

			case R.id.settings_dialog_cancel_button:
				// Toggled values are dropped; a new instance reads preferences again.
				dismiss();
				break;

			case R.id.settings_dialog_ok_button:
				// update settings
				Context ctx = v.getContext();
				// Values are persisted before the broadcast below, so a receiver that reads
				// autologin.prefs sees the new settings.
				if (ctx != null) {
					AppUtils.setBooleanPreference(ctx, "autologin.prefs", "showExpirationNotification", showExpiration);
					AppUtils.setBooleanPreference(ctx, "autologin.prefs", "protectProfilePriority", protectPriority);
					AppUtils.setBooleanPreference(ctx, "autologin.prefs", "showSecurityStrength", showSecurityStrength);
				}

				// process data
				AppUtils.sendAppBroadcast(v.getContext(), DialogConstants.autoLoginStateAction, null);

				// dismiss fragment
				dismiss();
				break;
		}
	}
}
