/*
 * Clicks each button of the status page in a launched MainActivity, then checks what the click did
 * through Robolectric shadows. The checks cover the Wi-Fi state, the enabled network and saved
 * configuration, the requested permissions, and the started activities. The click helper first
 * makes sure the button is shown with the expected text and drains earlier started intents, so
 * each check reads only what its own click started. DevicePlayServices replaces the real class as
 * a shadow in every test of the class.
 */
package com.dorvovex.autologin;

import static android.net.wifi.WifiConfiguration.Status.DISABLED;
import static com.dorvovex.autologin.Handset.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.*;
import android.location.LocationManager;
import android.net.wifi.WifiConfiguration;
import android.os.Looper;
import android.provider.Settings;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import stubs.DevicePlayServices;

/** The buttons of the status page (ProfileStatusFragment.onClick). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DevicePlayServices.class)
public class StatusButtonsTest {

	/** Clicks the button drawn with this text, after checking that the page shows it. */
	private static void click(final MainActivity main, final int id, final int text) {
		final Button button = main.findViewById(id);
		// isShown also requires every parent to be visible, so a button inside a hidden row fails
		// here.
		assertTrue(button.isShown());
		assertEquals(main.getString(text), button.getText().toString());
		while (shadowOf(main).getNextStartedActivity() != null) ;
		button.performClick();
		// Idles the main looper so that work posted by the click has run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void wifiButtonTurnsWifiOn() {
		// Wi-Fi is off before launch, so the page offers to enable it.
		wifi().setWifiEnabled(false);
		click(new AppHost().launchAccepted().get(), R.id.wifi_button, R.string.wifi_enable);
		assertTrue(wifi().isWifiEnabled());
	}

	@Test
	public void profileButtonEnablesTheDisabledProfile() {
		final WifiConfiguration profile = add(autoLoginProfile(), DISABLED, 1);
		click(new AppHost().launchAccepted().get(), R.id.profile_button, R.string.profile_enable);
		// The shadow records the last enableNetwork call as a pair of network id and disableOthers
		// flag. false means the other profiles were left enabled.
		assertEquals(Pair.create(profile.networkId, false), shadowOf(wifi()).getLastEnabledNetwork());
		assertTrue(shadowOf(wifi()).wasConfigurationSaved());
	}

	@Test
	public void grantPermissionsRequestsThemAndOpensLocationSettingsOnlyWithNetworkLocationOff() {
		final MainActivity main = new AppHost().launchAccepted().get();
		click(main, R.id.grant_permissions_button, R.string.permissions_grant);
		// Only READ_PHONE_STATE and coarse location, in that order; a change to the set or its
		// order fails here.
		assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION},
				shadowOf(main).getLastRequestedPermission().requestedPermissions);
		// With the network location provider not enabled, the click also opens the location
		// settings.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

		shadowOf(main.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		click(main, R.id.grant_permissions_button, R.string.permissions_grant);
		// Once the network provider is on, the same click only requests the permissions and starts
		// no activity.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void hotspotLocatorOpensTheStoreWhenMissingAndLaunchesWhenInstalled() {
		final String locator = "com.dorvovex.hotspotlocator";
		final AppHost host = new AppHost();
		final MainActivity main = host.launchAccepted().get();
		// Out of range, the page shows the locator's row with a button that installs or launches it.
		assertEquals(View.VISIBLE, main.findViewById(R.id.hotspot_locator_hint).getVisibility());
		click(main, R.id.hotspot_locator_button, R.string.hotspot_locator_install);
		final Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// With the locator not installed, the button opens the store's details page for its
		// package.
		assertEquals("market://details?id=" + locator, store.getDataString());
		// In range the row goes; out of range again it comes back.
		scan(hotspotSsid(), "[ESS]");
		refresh(host);
		assertEquals(View.GONE, main.findViewById(R.id.hotspot_locator_hint).getVisibility());
		// Clearing the scan puts the handset out of range again, which the next refresh reflects.
		scan(null, null);

		final ComponentName activity = new ComponentName(locator, locator + ".Main");
		final IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// An activity with a MAIN and LAUNCHER filter makes the package launchable, so the next
		// refresh switches the button to launch.
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(activity);
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(activity, launcher);
		refresh(host);
		assertEquals(View.VISIBLE, main.findViewById(R.id.hotspot_locator_hint).getVisibility());
		click(main, R.id.hotspot_locator_button, R.string.hotspot_locator_launch);
		// The launch intent names the locator's registered launcher activity.
		assertEquals(activity, shadowOf(main).getNextStartedActivity().getComponent());
	}
}
