package com.dorvovex.autologin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.*;
import android.os.Parcelable;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import java.util.Collections;
import unnamed.AppConfig;
import unnamed.WifiProfiles;

/** Sets the device's Wi-Fi through Robolectric's shadows and reads the app's notifications. */
final class ShadowDevice {
	static final String BSSID = "02:00:00:00:00:01";
	static final long HOUR = 3600_000L, DAY = 24 * HOUR;

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static WifiManager wifi() {
		return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
	}

	static String autoLoginSsid() {
		return AppConfig.getAutoLoginSsid(app());
	}

	static String hotspotSsid() {
		return app().getString(R.string.ssid_dorvovex);
	}

	/** A first start through the EULA screen, with the service running. */
	static AppHost started() {
		final AppHost host = new AppHost();
		host.launchAccepted();
		return host;
	}

	/** The app's own EAP-TTLS auto-login profile. */
	static WifiConfiguration autoLoginProfile() {
		return WifiProfiles.createProfile(autoLoginSsid(), "user", "secret");
	}

	/** Saves config on the device with this status and priority; returns its networkId. */
	static int save(final WifiConfiguration config, final int status, final int priority) {
		config.status = status;
		config.priority = priority;
		return wifi().addNetwork(config);
	}

	/** Connects the device's Wi-Fi to ssid at BSSID as profile networkId; a null ssid disconnects. */
	static void connect(final String ssid, final int networkId) {
		WifiInfo info = null;
		if (ssid != null) {
			info = ShadowWifiInfo.newInstance();
			shadowOf(info).setSSID(ssid);
			shadowOf(info).setBSSID(BSSID);
			shadowOf(info).setNetworkId(networkId);
		}
		shadowOf(wifi()).setConnectionInfo(info);
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info == null ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The scan finds ssid at BSSID with these capabilities. */
	static void scan(final String ssid, final String capabilities) {
		shadowOf(wifi()).setScanResults(Collections.singletonList(ShadowScanResult.newInstance(ssid, BSSID, capabilities, -50, 2412)));
	}

	/** Sends the broadcast to the app's receiver and lets host hand it to the service. */
	static void broadcast(final AppHost host, final Intent intent) {
		app().sendBroadcast(intent);
		host.run();
	}

	static void broadcast(final AppHost host, final String action) {
		broadcast(host, new Intent(action));
	}

	static void supplicant(final AppHost host, final SupplicantState... states) {
		for (final SupplicantState state : states) {
			broadcast(host, new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) state));
		}
	}

	static Notification notification(final int id) {
		return shadowOf(app().getSystemService(android.app.NotificationManager.class)).getNotification(id);
	}

	static String title(final Notification notification) {
		return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
	}
}
