/*
 * Checks that the watchdog alarm raises the auto-login profile's priority above the other saved
 * profiles. Profiles are added before the app launches. fireWatchdog then runs the alarm, and
 * priority reads the stored value back. A profile that is already highest, or a rival at the cap,
 * leaves the priority unchanged.
 */
package com.dorvovex.autologin;

import static android.net.wifi.WifiConfiguration.Status.ENABLED;
import static com.dorvovex.autologin.Handset.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.net.wifi.WifiConfiguration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unnamed.WifiHelper;

/** The watchdog alarm that keeps the auto-login profile above the other profiles. */
@RunWith(RobolectricTestRunner.class)
public class WatchdogTest {

	/**
	 * An open, enabled network with the given priority, added to compete with the profile.
	 */
	private static WifiConfiguration other(final String ssid, final int priority) {
		return add(WifiHelper.buildWifiConfiguration(ssid, WifiHelper.WifiSecurityType.NONE), ENABLED, priority);
	}

	@Test
	public void alarmLiftsTheProfileOneAboveTheHighestOther() throws Exception {
		final WifiConfiguration profile = add(autoLoginProfile(), ENABLED, 5), home = other("Home", 40);
		other("Office", 12);
		final AppHost host = new AppHost();
		host.launchAccepted();
		// The watchdog alarm repeats every 30000 ms.
		assertEquals(30000, shadowOf(app().getSystemService(AlarmManager.class)).peekNextScheduledAlarm().interval);
		fireWatchdog(host);
		// The highest other profile has 40, so the profile becomes 40 + 1 = 41, while the others
		// keep their own priorities.
		assertEquals(41, priority(profile));
		assertEquals(40, priority(home));
	}

	@Test
	public void watchdogLiftsTheProfileOnlyWhenNotAboveTheOthersAndBelowTheCap() throws Exception {
		final WifiConfiguration profile = add(autoLoginProfile(), ENABLED, 40);
		other("Cafe", 40);
		final AppHost host = new AppHost();
		host.launchAccepted();
		fireWatchdog(host); // a tie counts as not above
		assertEquals(41, priority(profile));
		fireWatchdog(host); // already above
		assertEquals(41, priority(profile));
		// A rival at 99999 would need a lift beyond it, which the watchdog does not make, so the
		// profile keeps 41 though it is now below.
		other("Office", 99999); // at the cap
		fireWatchdog(host);
		assertEquals(41, priority(profile));
	}
}
