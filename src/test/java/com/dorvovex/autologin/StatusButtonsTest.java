package com.dorvovex.autologin;

import static android.net.wifi.WifiConfiguration.Status.DISABLED;
import static com.dorvovex.autologin.ShadowDevice.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.*;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.util.Pair;
import android.widget.Button;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unnamed.DialogConstants;

/** The buttons of the status page (ProfileStatusFragment.onClick). */
@RunWith(RobolectricTestRunner.class)
public class StatusButtonsTest {

	/** Clicks the button drawn with this text, after checking whether the page shows it. */
	private static void click(final MainActivity main, final int id, final int text, final boolean shown) {
		final Button button = main.findViewById(id);
		assertEquals(shown, button.isShown());
		assertEquals(main.getString(text), button.getText().toString());
		while (shadowOf(main).getNextStartedActivity() != null) ;
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void wifiButtonTurnsWifiOn() {
		wifi().setWifiEnabled(false);
		click(new AppHost().launchAccepted().get(), R.id.wifi_button, R.string.wifi_enable, true);
		assertTrue(wifi().isWifiEnabled());
	}

	@Test
	public void profileButtonEnablesTheDisabledProfile() {
		final int id = save(autoLoginProfile(), DISABLED, 1);
		click(new AppHost().launchAccepted().get(), R.id.profile_button, R.string.profile_enable, true);
		assertEquals(Pair.create(id, false), shadowOf(wifi()).getLastEnabledNetwork());
		assertTrue(shadowOf(wifi()).wasConfigurationSaved());
	}

	@Test
	public void grantPermissionsRequestsThemAndOpensLocationSettingsOnlyWithNetworkLocationOff() {
		final MainActivity main = new AppHost().launchAccepted().get();
		click(main, R.id.grant_permissions_button, R.string.permissions_grant, true);
		assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION},
				shadowOf(main).getLastRequestedPermission().requestedPermissions);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

		shadowOf(main.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		click(main, R.id.grant_permissions_button, R.string.permissions_grant, true);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void hotspotLocatorOpensTheStoreWhenMissingAndLaunchesWhenInstalled() {
		final String locator = "com.dorvovex.hotspotlocator";
		final AppHost host = new AppHost();
		final MainActivity main = host.launchAccepted().get();
		// FAULT (ProfileStatusFragment.onStateChanged, case OUT_OF_RANGE): the button's row
		// hotspot_locator_hint is hidden by the other branches (already by the first draw, of the
		// initial UNKNOWN state) and never made visible again, so the page never shows the button.
		// It is clicked here as drawn, with its text and State tag.
		click(main, R.id.hotspot_locator_button, R.string.hotspot_locator_install, false);
		final Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + locator, store.getDataString());

		final ComponentName activity = new ComponentName(locator, locator + ".Main");
		final IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(activity);
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(activity, launcher);
		broadcast(host, DialogConstants.initAction);
		click(main, R.id.hotspot_locator_button, R.string.hotspot_locator_launch, false);
		assertEquals(activity, shadowOf(main).getNextStartedActivity().getComponent());
	}
}
