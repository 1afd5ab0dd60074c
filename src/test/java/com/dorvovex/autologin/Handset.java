/*
 * Sets up what the device reports to the app, meaning saved networks, the current connection, scan
 * results, permissions and location, by writing into Robolectric's shadow system services. It also
 * plays the system's side of events by sending broadcasts or firing the alarm the app scheduled.
 * All of this state lives in the test's Robolectric application, so it starts fresh for each test
 * and is what the app under test reads. Methods that send events take an AppHost and run it, so
 * the service has handled the event before they return.
 */
package com.dorvovex.autologin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.util.Pair;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Collections;

import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.DialogConstants;
import unnamed.WifiProfiles;

/**
 * The device the app runs on: sets its Wi-Fi, location and permissions through Robolectric's
 * shadows, sends the broadcasts it would send, and reads the app's notifications.
 */
final class Handset {
	/** The one access point's BSSID, for the connection and the scan alike. */
	private static final String BSSID = "02:00:00:00:00:01";

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static WifiManager wifi() {
		return app().getSystemService(WifiManager.class);
	}

	/** The SSID of the operator's open hotspot: a scan that finds it puts the app in range. */
	static String hotspotSsid() {
		return app().getString(R.string.ssid_dorvovex);
	}

	/** The app's own EAP-TTLS auto-login profile, not yet saved. */
	static WifiConfiguration autoLoginProfile() {
		return WifiProfiles.createProfile(AppConfig.getAutoLoginSsid(app()), "user", "secret");
	}

	/** Saves profile on the device with this status and priority; returns it with its networkId. */
	static WifiConfiguration add(final WifiConfiguration profile, final int status, final int priority) {
		// Set before addNetwork so the device's saved copy carries this status and priority.
		profile.status = status;
		profile.priority = priority;
		// The id addNetwork returns is stored back on the object, so priority, connect and
		// joinEnabled can find the saved network.
		profile.networkId = wifi().addNetwork(profile);
		return profile;
	}

	/** The priority the device holds for the saved profile. */
	static int priority(final WifiConfiguration profile) {
		// Reads the device's saved copy, not profile.priority, so changes the app makes to the
		// saved network show up.
		return shadowOf(wifi()).getWifiConfiguration(profile.networkId).priority;
	}

	/** Connects the Wi-Fi to profile's SSID at BSSID; an unsaved profile connects with networkId -1. */
	static void connect(final WifiConfiguration profile) {
		// A fresh WifiInfo each time, so nothing from an earlier connection carries over.
		final WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(profile.SSID);
		shadowOf(info).setBSSID(BSSID);
		shadowOf(info).setNetworkId(profile.networkId);
		shadowOf(wifi()).setConnectionInfo(info);
		// Marks Wi-Fi as the active connected network, so connectivity checks agree with the
		// WifiInfo just set.
		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Plays the device's part in the app's last enableNetwork call: if it differs from seen and asks
	 * to connect, connects the Wi-Fi to that saved profile. Returns the call's record, or null.
	 */
	static Pair<Integer, Boolean> joinEnabled(final Pair<Integer, Boolean> seen) {
		final Pair<Integer, Boolean> last = shadowOf(wifi()).getLastEnabledNetwork();
		// The record is compared by identity with the one from the previous poll, so a record
		// already acted on is skipped. Only calls that asked to connect lead to a connection.
		if (last != null && last != seen && last.second) {
			connect(shadowOf(wifi()).getWifiConfiguration(last.first));
		}
		return last;
	}

	/** The first saved profile with this SSID, or null. */
	static WifiConfiguration saved(final String ssid) {
		for (final WifiConfiguration profile : wifi().getConfiguredNetworks()) {
			// The SSID is compared exactly as stored, with any quotes the profile was built with.
			if (ssid.equals(profile.SSID)) {
				return profile;
			}
		}
		return null;
	}

	static void disconnect() {
		// An empty WifiInfo and no active network mean no Wi-Fi connection and no connection at
		// all.
		shadowOf(wifi()).setConnectionInfo(ShadowWifiInfo.newInstance());
		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
	}

	/** The scan finds ssid at BSSID with these capabilities; with a null ssid it finds nothing. */
	static void scan(final String ssid, final String capabilities) {
		// Every scan result uses the same fixed signal level and frequency; only the SSID and
		// capabilities vary.
		shadowOf(wifi()).setScanResults(ssid == null ? Collections.emptyList()
				: Collections.singletonList(ShadowScanResult.newInstance(ssid, BSSID, capabilities, -50, 2412)));
	}

	/** Grants the permissions the profile needs and turns network location on. */
	static void allowLocation() {
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf(app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	/** Asks the service for its state, as the app's own buttons do, and plays the host. */
	static void refresh(final AppHost host) {
		// The action alone is the request; no extras go with it.
		AppUtils.sendAppBroadcast(app(), DialogConstants.autoLoginStateAction, null);
		host.run();
	}

	/** Fires the watchdog, the app's repeating alarm, as the AlarmManager does, and plays the host. */
	static void fireWatchdog(final AppHost host) throws PendingIntent.CanceledException {
		// Takes the earliest scheduled alarm, so this expects the watchdog to be the only one and
		// fails if none is scheduled. Sending its PendingIntent delivers the broadcast to
		// AutoLoginReceiver.
		shadowOf(app().getSystemService(AlarmManager.class)).peekNextScheduledAlarm().operation.send();
		host.run();
	}

	/** Broadcasts each supplicant state change in turn and plays the host after each. */
	static void supplicant(final AppHost host, final SupplicantState... states) {
		for (final SupplicantState state : states) {
			// The cast picks the Parcelable overload of putExtra. Running the host after each
			// state lets the service see the states one at a time, in order.
			app().sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) state));
			host.run();
		}
	}

	/** The app's notification with this id, or null. */
	static Notification notification(final int id) {
		// Null when no notification with this id is posted, including after the app cancelled it.
		return shadowOf(app().getSystemService(NotificationManager.class)).getNotification(id);
	}

	static String title(final Notification notification) {
		// String.valueOf turns a missing title into "null" instead of throwing.
		return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
	}
}
