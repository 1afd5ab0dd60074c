/*
 * Checks the main screen's dialogs end to end on a device prepared through Handset: the profile
 * and Wi-Fi details dialogs, the nested security dialog, the about dialog with its links, and the
 * settings dialog. Every click goes through click, which asserts the view is visible and then
 * idles the main looper, so fragment transactions have run before the next tag lookup. Dialogs are
 * found by their fragment tags from DialogConstants. Each test sets main first, and the private
 * helpers all read it.
 */
package com.dorvovex.autologin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.*;
import unnamed.WifiHelper.WifiSecurityType;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	private MainActivity main;

	/**
	 * Uses InstallTest's parcelled broadcasts, so the page gets a copy of the service state as it
	 * was when sent, not the live object after later changes.
	 */
	@Test
	@Config(shadows = InstallTest.ParcelledBroadcasts.class)
	public void detailsDialogsShowTheStateAndCloseWithOk() {
		final AppHost host = new AppHost();
		main = host.launchAccepted().get();
		// The profile at priority 10 outranks HomeNet at 5, which is why the state text below
		// carries the highest-priority suffix.
		Handset.add(Handset.autoLoginProfile(), WifiConfiguration.Status.ENABLED, 10);
		final WifiConfiguration home = WifiHelper.buildWifiConfiguration("HomeNet", WifiSecurityType.WPA2_PERSONAL);
		// The quotes mark an ASCII passphrase, the form WifiConfiguration.preSharedKey takes.
		home.preSharedKey = "\"correct horse\"";
		Handset.connect(Handset.add(home, WifiConfiguration.Status.ENABLED, 5));
		// These capabilities give the WPA2, WPA2-PSK and CCMP lines asserted in the Wi-Fi dialog.
		Handset.scan("HomeNet", "[WPA2-PSK-CCMP][ESS]");
		// The page has to show the new state before its details icons are clicked.
		Handset.refresh(host);

		click(main.findViewById(R.id.profile_state_details_icon));
		final Fragment profile = shown(DialogConstants.profileDetailsDialogClassName);
		assertEquals(str(R.string.profile_state_enabled) + str(R.string.profile_details_state_suffix_highest_priority),
				text(profile, R.id.profile_details_dialog_state_text));
		assertEquals(str(R.string.profile_type_eap_ttls), text(profile, R.id.profile_details_dialog_type_text));
		assertEquals(str(R.string.profile_expiration_state_unknown), text(profile, R.id.profile_details_dialog_expiration_text));
		click(profile, R.id.profile_details_dialog_ok_button);
		// A null tag lookup proves the dialog was removed, not only hidden.
		assertNull(find(DialogConstants.profileDetailsDialogClassName));

		click(main.findViewById(R.id.wifi_connection_state_details_icon));
		final Fragment wlan = shown(DialogConstants.wlanDetailsDialogClassName);
		assertEquals("HomeNet", text(wlan, R.id.wlan_details_dialog_ssid_text));
		assertEquals(str(R.string.security_standard_wpa2), text(wlan, R.id.wlan_details_dialog_security_standard_text));
		assertEquals(str(R.string.authentication_type_wpa2_psk), text(wlan, R.id.wlan_details_dialog_authentication_type_text));
		assertEquals(str(R.string.encryption_type_ccmp), text(wlan, R.id.wlan_details_dialog_encryption_type_text));
		// The device moves on while the dialog is open: its security icon rates the new network.
		final WifiConfiguration wep = WifiHelper.buildWifiConfiguration("Altbau", WifiSecurityType.WEP);
		wep.wepKeys[0] = "\"abcde\"";
		Handset.connect(Handset.add(wep, WifiConfiguration.Status.ENABLED, 5));
		Handset.scan("Altbau", "[WEP][ESS]");
		// The dialog stays open through the refresh, and the same fragment now shows the new
		// network.
		Handset.refresh(host);
		assertEquals("Altbau", text(wlan, R.id.wlan_details_dialog_ssid_text));
		click(wlan, R.id.wlan_details_dialog_security_details_icon);
		final Fragment security = shown(DialogConstants.wlanSecurityDetailsDialogClassName);
		assertEquals(str(R.string.wlan_security_wep), text(security, R.id.wlan_security_details_dialog_text));
		click(security, R.id.wlan_security_details_dialog_ok_button);
		assertNull(find(DialogConstants.wlanSecurityDetailsDialogClassName));
		// Closing the nested security dialog leaves its parent Wi-Fi dialog in place.
		assertTrue(wlan.isAdded());
		click(wlan, R.id.wlan_details_dialog_ok_button);
		assertNull(find(DialogConstants.wlanDetailsDialogClassName));
	}

	@Test
	public void aboutShowsTheAppInfoAndItsLinks() {
		main = new AppHost().launchAccepted().get();
		shadowOf(main).clickMenuItem(R.id.action_about);
		final Fragment about = shown(DialogConstants.aboutDialogClassName);
		assertTrue(text(about, R.id.about_dialog_text).contains(AppUtils.getAppInfoText(main)));
		click(about, R.id.about_dialog_link_eula);
		// The EULA link opens the EULA as a dialog in the same fragment manager, closed with its
		// own OK button.
		click(shown(DialogConstants.eulaDialogClassName), R.id.eula_dialog_ok_button);
		assertNull(find(DialogConstants.eulaDialogClassName));

		// A browser that views web addresses, as browsers declare it.
		final ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
		final IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		// Registers an activity whose filter matches the homepage link's intent, so the package
		// manager can resolve it.
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(browser, web);
		// Draining the started-activity queue means the next read after the click returns the
		// homepage intent and not the EULA screen started at launch.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// drops what was started before, the EULA screen among it
		}
		click(about, R.id.about_dialog_link_homepage);
		final Intent homepage = shadowOf(main).getNextStartedActivity();
		assertNotNull("the homepage link started nothing", homepage);
		assertEquals(Intent.ACTION_VIEW, homepage.getAction());
		assertEquals(Uri.parse("http://www.provider.example/"), homepage.getData());
		click(about, R.id.about_dialog_ok_button);
		assertNull(find(DialogConstants.aboutDialogClassName));
	}

	@Test
	public void settingsSaveTheTogglesOnOkOnly() throws Exception {
		final AppHost host = new AppHost();
		main = host.launchAccepted().get();
		final WifiConfiguration profile = Handset.add(Handset.autoLoginProfile(), WifiConfiguration.Status.ENABLED, 10);
		// Cafe is open, saved at priority 40 and connected, so the profile at 10 is below it.
		Handset.connect(Handset.add(WifiHelper.buildWifiConfiguration("Cafe", WifiSecurityType.NONE), WifiConfiguration.Status.ENABLED, 40));
		Handset.refresh(host);
		final NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// With default settings the open connection gives one notification; it is gone once the
		// security toggle is turned off below.
		assertEquals(1, shadowOf(notifications).size());

		Fragment settings = openSettings();
		click(settings, R.id.settings_dialog_priority_monitoring_icon);
		click(settings, R.id.settings_dialog_wifi_security_notification_icon);
		click(settings, R.id.settings_dialog_ok_button);
		assertNull(find(DialogConstants.settingsDialogClassName));
		final SharedPreferences prefs = main.getSharedPreferences("autologin.prefs", 0);
		// The lookups default to true, so false can only come from a saved value.
		assertFalse(prefs.getBoolean("protectProfilePriority", true));
		assertFalse(prefs.getBoolean("showSecurityStrength", true));
		Handset.fireWatchdog(host);
		// With priority monitoring off, the watchdog leaves the profile at 10 below Cafe's 40.
		assertEquals(10, Handset.priority(profile));
		assertEquals(0, shadowOf(notifications).size());

		settings = openSettings();
		click(settings, R.id.settings_dialog_priority_monitoring_icon);
		click(settings, R.id.settings_dialog_wifi_security_notification_icon);
		// Both toggles were flipped back on before cancel, yet the preferences below stay false,
		// so the dialog only writes on OK.
		click(settings, R.id.settings_dialog_cancel_button);
		assertNull(find(DialogConstants.settingsDialogClassName));
		assertFalse(prefs.getBoolean("protectProfilePriority", true));
		assertFalse(prefs.getBoolean("showSecurityStrength", true));

		// Turned back on, the same alarm lifts the profile above the other one.
		settings = openSettings();
		click(settings, R.id.settings_dialog_priority_monitoring_icon);
		click(settings, R.id.settings_dialog_ok_button);
		Handset.fireWatchdog(host);
		// 41 is Cafe's 40 plus one: here the watchdog puts the profile just above the highest
		// other saved network.
		assertEquals(41, Handset.priority(profile));
	}

	private Fragment openSettings() {
		shadowOf(main).clickMenuItem(R.id.action_settings);
		return shown(DialogConstants.settingsDialogClassName);
	}

	private String str(final int id) {
		return main.getString(id);
	}

	private Fragment find(final String tag) {
		return main.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private Fragment shown(final String tag) {
		final Fragment fragment = find(tag);
		// The tag is the assertion message, so a failure names the dialog that was missing.
		assertNotNull(tag, fragment);
		// A fragment without a view has not been laid out, and the text and click helpers would
		// fail on it.
		assertNotNull(fragment.getView());
		return fragment;
	}

	static void click(final Fragment fragment, final int id) {
		click(fragment.getView().findViewById(id));
	}

	static void click(final View view) {
		// performClick would fire even on a hidden view, which a user could not click, so
		// visibility is checked first.
		assertEquals(View.VISIBLE, view.getVisibility());
		view.performClick();
		// Runs what the click posted, such as fragment transactions and broadcasts, before the
		// caller looks for the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(final Fragment fragment, final int id) {
		// The id must name a TextView or a subclass, or the cast throws.
		return ((TextView) fragment.getView().findViewById(id)).getText().toString();
	}
}
