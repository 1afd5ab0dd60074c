package com.dorvovex.autologin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;

import com.dorvovex.autologin.models.State;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.DialogConstants;
import unnamed.WifiProfiles;

/** Sets the device's Wi-Fi, location and permissions through Robolectric's shadows. */
final class Handset {
	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static WifiManager wifi() {
		return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
	}

	private static ConnectivityManager connectivity() {
		return (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	static String openSsid() {
		return app().getString(R.string.ssid_dorvovex);
	}

	/** The auto-login EAP-TTLS profile as the app creates it. */
	static WifiConfiguration addAutoLoginProfile(final int status, final int priority) {
		final WifiConfiguration profile = WifiProfiles.createProfile(AppConfig.getAutoLoginSsid(app()), "user", "secret");
		profile.status = status;
		profile.priority = priority;
		return add(profile);
	}

	/** The shadow stores a copy under the id it returns. */
	static WifiConfiguration add(final WifiConfiguration profile) {
		profile.networkId = wifi().addNetwork(profile);
		return profile;
	}

	static void connect(final WifiConfiguration profile, final String bssid) {
		final WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(AppUtils.normalizeSsid(profile.SSID));
		shadowOf(info).setBSSID(bssid);
		shadowOf(info).setNetworkId(profile.networkId);
		shadowOf(wifi()).setConnectionInfo(info);
		shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	static void disconnect() {
		shadowOf(wifi()).setConnectionInfo(ShadowWifiInfo.newInstance());
		shadowOf(connectivity()).setActiveNetworkInfo(null);
	}

	/** With an SSID and its capabilities, one access point (BSSID 00:00:00:00:00:01); else none. */
	static void scan(final String... ssidAndCapabilities) {
		final List<ScanResult> results = new ArrayList<>();
		if (ssidAndCapabilities.length == 2) {
			final ScanResult result = new ScanResult();
			result.SSID = ssidAndCapabilities[0];
			result.capabilities = ssidAndCapabilities[1];
			result.BSSID = "00:00:00:00:00:01";
			results.add(result);
		}
		shadowOf(wifi()).setScanResults(results);
	}

	/** Grants the permissions the profile needs and turns network location on. */
	static void allowLocation() {
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	/** Asks the service for its state, as the app's own buttons do, and plays the host. */
	static void refresh(final AppHost host) {
		AppUtils.sendAppBroadcast(app(), DialogConstants.autoLoginStateAction, null);
		host.run();
	}

	/** Hands a state to the resumed MainActivity as the service does: by its state broadcast. */
	static void deliver(final State state) {
		final Bundle extras = new Bundle();
		extras.putParcelable(DialogConstants.stateExtra, state);
		AppUtils.sendAppBroadcast(app(), DialogConstants.autoLoginStateChangedAction, extras);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
