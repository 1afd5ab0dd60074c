/*
 * Checks what MainActivity's status page shows for a given service state. The first test changes
 * the handset through Handset, refreshes the service and reads the page's rows. The second test
 * builds failed-install states by hand and sends them with the app's state broadcast. It reads the
 * failed step's error text and confirms with OK, so each case starts from a closed pane. A
 * broadcast sent from another package's context must leave the page unchanged.
 */
package com.dorvovex.autologin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dorvovex.autologin.models.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppUtils;
import unnamed.DialogConstants;
import unnamed.HotspotRange;
import unnamed.InstallationProgress;

@RunWith(RobolectricTestRunner.class)
public class StatusPageTest {
	/**
	 * Error rows for install steps 1 to 5, in step order. shown() indexes them by the state's
	 * offset from INSTALLING_1_OF_6, so step 1 is index 0 and step 5 is index 4.
	 */
	private static final int[] ERROR_ROWS = { R.id.installation_step_1_error_text, R.id.installation_step_2_error_text,
			R.id.installation_step_3_error_text, R.id.installation_step_4_error_text, R.id.installation_step_5_error_text };

	@Test
	public void refreshedServiceStateReachesThePage() {
		final AppHost host = new AppHost();
		final MainActivity main = host.launchAccepted().get();

		Handset.wifi().setWifiEnabled(false);
		// A refresh makes the service recompute its state and pass it on to the page.
		Handset.refresh(host);
		assertEquals(View.VISIBLE, main.findViewById(R.id.wifi_button_row).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.wifi_button).getVisibility());
		assertEquals(main.getString(R.string.wifi_enable), text(main, R.id.wifi_button));

		Handset.wifi().setWifiEnabled(true);
		final WifiConfiguration profile = Handset.add(Handset.autoLoginProfile(), WifiConfiguration.Status.CURRENT, 10);
		Handset.connect(profile);
		Handset.refresh(host);
		assertEquals(View.GONE, main.findViewById(R.id.wifi_button_row).getVisibility());
		// Only the prefix is compared, because the text can go on after the connected-to string.
		assertTrue(text(main, R.id.wifi_connection_state_text).startsWith(main.getString(R.string.wifi_state_connected_to_pwlan)));

		// Removing the profile and disconnecting, then scanning the hotspot with location allowed,
		// gives the state in which the page offers to install the profile.
		Handset.wifi().removeNetwork(profile.networkId);
		Handset.disconnect();
		Handset.scan(Handset.hotspotSsid(), "[ESS]");
		Handset.allowLocation();
		Handset.refresh(host);
		assertEquals(View.VISIBLE, main.findViewById(R.id.profile_button).getVisibility());
		assertEquals(main.getString(R.string.profile_install), text(main, R.id.profile_button));
	}

	@Test
	public void failedInstallStepsShowTheirErrorTexts() throws Exception {
		final MainActivity main = new AppHost().launchAccepted().get();

		// Step 4's text follows the credentials status. 401 has its own text, and 418 falls back
		// to the generic text with the code filled in. A credentials message replaces both, even
		// with 401.
		State state = failure(4);
		state.credentialsStatusCode = 401;
		assertEquals(main.getString(R.string.error_getting_profile_data_unauthorized), shown(main, state));
		state = failure(4);
		state.credentialsStatusCode = 418;
		assertEquals(main.getString(R.string.error_step_failed_with_code, "418"), shown(main, state));
		state = failure(4);
		state.credentialsStatusCode = 401;
		state.credentialsMessage = "Your subscription has ended.";
		assertEquals(state.credentialsMessage, shown(main, state));

		// Step 3's text follows the portal page's result code: 9 gives the host-lookup text and 0
		// the canceled text.
		state = failure(3);
		state.webLoginResultCode = 9;
		assertEquals(main.getString(R.string.error_host_lookup), shown(main, state));
		state = failure(3);
		state.webLoginResultCode = 0;
		assertEquals(main.getString(R.string.error_step_canceled), shown(main, state));

		// Step 2's text follows the hotspot range: out of range has its own text, and in range
		// gives the generic failure.
		state = failure(2);
		state.hotspotRange = HotspotRange.OUT_OF_RANGE;
		assertEquals(main.getString(R.string.error_pwlan_out_of_reach), shown(main, state));
		state = failure(2);
		state.hotspotRange = HotspotRange.IN_RANGE;
		assertEquals(main.getString(R.string.error_step_failed), shown(main, state));

		// The same state broadcast from another installed app does not reach the page.
		final PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		shadowOf(main.getPackageManager()).installPackage(other);
		final Bundle extras = new Bundle();
		extras.putParcelable(DialogConstants.stateExtra, failure(2));
		// Sent from the other package's context with this app as the target package, so only the
		// sender differs from what shown() sends.
		main.createPackageContext(other.packageName, 0).sendBroadcast(new Intent(DialogConstants.autoLoginStateChangedAction)
				.setPackage(main.getPackageName()).putExtras(extras));
		shadowOf(Looper.getMainLooper()).idle();
		// The OK button stays hidden, so this broadcast did not open the failure pane.
		assertEquals(View.GONE, main.findViewById(R.id.installation_ok_button).getVisibility());
	}

	/** A state as the install worker publishes it when the given step (1 to 5) failed. */
	private static State failure(final int step) {
		final State state = new State();
		// Steps map onto consecutive InstallationProgress constants starting at INSTALLING_1_OF_6.
		// Step 4, for example, takes the constant whose ordinal is INSTALLING_1_OF_6's ordinal
		// plus 3.
		state.installState = InstallationProgress.values()[InstallationProgress.INSTALLING_1_OF_6.ordinal() + step - 1];
		// failedInstallState equal to installState marks this very step as the one that failed.
		state.failedInstallState = state.installState;
		return state;
	}

	/**
	 * Hands the state to the page as the service does, by its state broadcast; returns the failed
	 * row's error text and confirms with OK.
	 */
	private static String shown(final MainActivity main, final State state) {
		// Valid only for steps 1 to 5; any other installState gives an index outside ERROR_ROWS
		// and throws.
		final int row = ERROR_ROWS[state.installState.ordinal() - InstallationProgress.INSTALLING_1_OF_6.ordinal()];
		final Bundle extras = new Bundle();
		extras.putParcelable(DialogConstants.stateExtra, state);
		AppUtils.sendAppBroadcast(main, DialogConstants.autoLoginStateChangedAction, extras);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.installation_pane).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(row).getVisibility());
		final String error = text(main, row);
		// OK closes the pane, and the looper is idled so the next call starts from a closed pane.
		main.findViewById(R.id.installation_ok_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return error;
	}

	static String text(final Activity activity, final int id) {
		// Throws ClassCastException if the view with this id is not a TextView.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
