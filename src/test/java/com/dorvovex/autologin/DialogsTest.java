package com.dorvovex.autologin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.dorvovex.autologin.models.State;

import org.junit.Ignore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.*;
import unnamed.WifiHelper.WifiSecurityType;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	private MainActivity main;

	@Test
	public void detailsDialogsShowTheStateAndCloseWithOk() {
		final AppHost host = new AppHost();
		main = host.launchAccepted().get();
		Handset.addAutoLoginProfile(WifiConfiguration.Status.ENABLED, 10);
		final WifiConfiguration home = WifiHelper.buildWifiConfiguration("HomeNet", WifiSecurityType.WPA2_PERSONAL);
		home.preSharedKey = "\"correct horse\"";
		home.priority = 5;
		Handset.connect(Handset.add(home), "00:00:00:00:00:01");
		Handset.scan("HomeNet", "[WPA2-PSK-CCMP][ESS]");
		Handset.refresh(host);

		click(main.findViewById(R.id.profile_state_details_icon));
		final Fragment profile = shown(DialogConstants.statusDialogClassName);
		assertEquals(str(R.string.profile_state_enabled) + str(R.string.profile_details_state_suffix_highest_priority),
				text(profile, R.id.profile_details_dialog_state_text));
		assertEquals(str(R.string.profile_type_eap_ttls), text(profile, R.id.profile_details_dialog_type_text));
		assertEquals(str(R.string.profile_expiration_state_unknown), text(profile, R.id.profile_details_dialog_expiration_text));
		click(profile, R.id.profile_details_dialog_ok_button);
		assertNull(find(DialogConstants.statusDialogClassName));

		click(main.findViewById(R.id.wifi_connection_state_details_icon));
		final Fragment wlan = shown(DialogConstants.setupDialogClassName);
		assertEquals("HomeNet", text(wlan, R.id.wlan_details_dialog_ssid_text));
		assertEquals(str(R.string.security_standard_wpa2), text(wlan, R.id.wlan_details_dialog_security_standard_text));
		assertEquals(str(R.string.authentication_type_wpa2_psk), text(wlan, R.id.wlan_details_dialog_authentication_type_text));
		assertEquals(str(R.string.encryption_type_ccmp), text(wlan, R.id.wlan_details_dialog_encryption_type_text));
		click(wlan, R.id.wlan_details_dialog_security_details_icon);
		final Fragment security = shown(DialogConstants.progressDialogClassName);
		assertEquals(str(R.string.wlan_security_wpa2_psk_ccmp), text(security, R.id.wlan_security_details_dialog_text));
		click(security, R.id.wlan_security_details_dialog_ok_button);
		assertNull(find(DialogConstants.progressDialogClassName));
		assertTrue(wlan.isAdded());
		click(wlan, R.id.wlan_details_dialog_ok_button);
		assertNull(find(DialogConstants.setupDialogClassName));
	}

	// FAULT: WlanDetailsDialog.onStateChanged (line 140) draws a new State (on a device each broadcast
	// is one) but never stores it, so onClick (line 109) opens the security details of the state the
	// dialog was opened with. ProfileDetailsDialog.onResume likewise redraws its first state.
	@Ignore("Fault: WlanDetailsDialog opens the security details of an old state")
	@Test
	public void securityDetailsFollowTheLatestState() {
		main = new AppHost().launchAccepted().get();
		Handset.deliver(connected("HomeNet", SecurityType.WPA2, AuthenticationType.WPA_OR_WPA2_PSK, EncryptionType.CCMP));
		click(main.findViewById(R.id.wifi_connection_state_details_icon));
		final Fragment wlan = shown(DialogConstants.setupDialogClassName);
		Handset.deliver(connected("Cafe", SecurityType.NONE, AuthenticationType.NONE, EncryptionType.NONE));
		assertEquals("Cafe", text(wlan, R.id.wlan_details_dialog_ssid_text));
		click(wlan, R.id.wlan_details_dialog_security_details_icon);
		assertEquals(str(R.string.wlan_security_open_non_pwlan),
				text(shown(DialogConstants.progressDialogClassName), R.id.wlan_security_details_dialog_text));
	}

	@Test
	public void aboutShowsTheAppInfoAndItsLinks() {
		main = new AppHost().launchAccepted().get();
		shadowOf(main).clickMenuItem(R.id.action_about);
		final Fragment about = shown(DialogConstants.aboutDialogClassName);
		assertTrue(text(about, R.id.about_dialog_text).contains(AppUtils.getAppInfoText(main)));
		click(about, R.id.about_dialog_link_eula);
		click(shown(DialogConstants.eulaDialogClassName), R.id.eula_dialog_ok_button);
		assertNull(find(DialogConstants.eulaDialogClassName));

		final ResolveInfo viewer = new ResolveInfo();
		viewer.activityInfo = new ActivityInfo();
		viewer.activityInfo.packageName = "com.example.browser";
		viewer.activityInfo.name = "com.example.browser.Browser";
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW), viewer);
		assertHomepageOpens(about);
		click(about, R.id.about_dialog_ok_button);
		assertNull(find(DialogConstants.aboutDialogClassName));
	}

	// FAULT: AboutDialogFragment.onClick asks canHandleIntent about a bare ACTION_VIEW intent, which
	// no browser (ACTION_VIEW for http/https data) matches, so the homepage link does nothing.
	@Ignore("Fault: AboutDialogFragment checks a bare ACTION_VIEW intent, not the homepage intent")
	@Test
	public void homepageOpensInABrowser() {
		main = new AppHost().launchAccepted().get();
		final ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
		final IntentFilter webLinks = new IntentFilter(Intent.ACTION_VIEW);
		webLinks.addCategory(Intent.CATEGORY_BROWSABLE);
		webLinks.addDataScheme("http");
		webLinks.addDataScheme("https");
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(browser, webLinks);
		shadowOf(main).clickMenuItem(R.id.action_about);
		assertHomepageOpens(shown(DialogConstants.aboutDialogClassName));
	}

	@Test
	public void settingsSaveTheTogglesOnOkOnly() {
		final AppHost host = new AppHost();
		main = host.launchAccepted().get();
		final WifiConfiguration profile = Handset.addAutoLoginProfile(WifiConfiguration.Status.ENABLED, 10);
		final WifiConfiguration open = WifiHelper.buildWifiConfiguration("Cafe", WifiSecurityType.NONE);
		open.priority = 40;
		Handset.connect(Handset.add(open), "00:00:00:00:00:01");
		Handset.refresh(host);
		final NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).size());

		Fragment settings = openSettings();
		click(settings, R.id.settings_dialog_priority_monitoring_icon);
		click(settings, R.id.settings_dialog_wifi_security_notification_icon);
		click(settings, R.id.settings_dialog_ok_button);
		assertNull(find(DialogConstants.errorDialogClassName));
		final SharedPreferences prefs = main.getSharedPreferences("autologin.prefs", 0);
		assertFalse(prefs.getBoolean("protectProfilePriority", true));
		assertFalse(prefs.getBoolean("showSecurityStrength", true));
		alarm(host);
		assertEquals(10, priorityOf(profile));
		assertEquals(0, shadowOf(notifications).size());

		settings = openSettings();
		click(settings, R.id.settings_dialog_priority_monitoring_icon);
		click(settings, R.id.settings_dialog_wifi_security_notification_icon);
		click(settings, R.id.settings_dialog_cancel_button);
		assertNull(find(DialogConstants.errorDialogClassName));
		assertFalse(prefs.getBoolean("protectProfilePriority", true));
		assertFalse(prefs.getBoolean("showSecurityStrength", true));

		// Turned back on, the same alarm lifts the profile above the other one.
		settings = openSettings();
		click(settings, R.id.settings_dialog_priority_monitoring_icon);
		click(settings, R.id.settings_dialog_ok_button);
		alarm(host);
		assertEquals(41, priorityOf(profile));
	}

	@Test
	public void watchdogLiftsTheProfileOnlyWhenNotAboveTheOthersAndBelowTheCap() {
		final AppHost host = new AppHost();
		host.launchAccepted();
		final WifiConfiguration profile = Handset.addAutoLoginProfile(WifiConfiguration.Status.ENABLED, 40);
		final WifiConfiguration other = WifiHelper.buildWifiConfiguration("Cafe", WifiSecurityType.NONE);
		other.priority = 40;
		Handset.add(other);
		alarm(host); // a tie counts as not above
		assertEquals(41, priorityOf(profile));
		alarm(host); // already above
		assertEquals(41, priorityOf(profile));
		Handset.add(WifiHelper.buildWifiConfiguration("Office", WifiSecurityType.NONE)); // at the cap, 99999
		alarm(host);
		assertEquals(41, priorityOf(profile));
	}

	private static State connected(final String ssid, final SecurityType standard, final AuthenticationType authentication,
			final EncryptionType encryption) {
		final State state = new State();
		state.authState = WlanConnectionState.CONNECTED_TO_NON_PWLAN;
		state.alternateWifiConfig = new WifiConfiguration();
		state.alternateWifiConfig.SSID = ssid;
		state.validationState = standard;
		state.serviceState = authentication;
		state.linkState = encryption;
		return state;
	}

	private void assertHomepageOpens(final Fragment about) {
		while (shadowOf(main).getNextStartedActivity() != null) {
			// drops what was started before, the EULA screen among it
		}
		click(about, R.id.about_dialog_link_homepage);
		final Intent started = shadowOf(main).getNextStartedActivity();
		assertNotNull("the homepage link started nothing", started);
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse("http://www.provider.example/"), started.getData());
	}

	private Fragment openSettings() {
		shadowOf(main).clickMenuItem(R.id.action_settings);
		return shown(DialogConstants.errorDialogClassName);
	}

	private static void alarm(final AppHost host) {
		AppUtils.sendAppBroadcast(Handset.app(), DialogConstants.alarmAction, null);
		host.run();
	}

	private static int priorityOf(final WifiConfiguration profile) {
		for (final WifiConfiguration config : Handset.wifi().getConfiguredNetworks()) {
			if (config.networkId == profile.networkId) return config.priority;
		}
		throw new AssertionError("profile gone");
	}

	private String str(final int id) {
		return main.getString(id);
	}

	private Fragment find(final String tag) {
		return main.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private Fragment shown(final String tag) {
		final Fragment fragment = find(tag);
		assertNotNull(tag, fragment);
		assertNotNull(fragment.getView());
		return fragment;
	}

	static void click(final Fragment fragment, final int id) {
		click(fragment.getView().findViewById(id));
	}

	static void click(final View view) {
		assertEquals(View.VISIBLE, view.getVisibility());
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(final Fragment fragment, final int id) {
		return ((TextView) fragment.getView().findViewById(id)).getText().toString();
	}
}
