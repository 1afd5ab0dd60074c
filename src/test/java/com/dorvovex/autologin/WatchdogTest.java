package com.dorvovex.autologin;

import static android.net.wifi.WifiConfiguration.Status.ENABLED;
import static com.dorvovex.autologin.ShadowDevice.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import unnamed.WifiHelper;

/** The watchdog alarm that keeps the auto-login profile above the other profiles. */
@RunWith(RobolectricTestRunner.class)
public class WatchdogTest {

	private static int other(final String ssid, final int priority) {
		return save(WifiHelper.buildWifiConfiguration(ssid, WifiHelper.WifiSecurityType.NONE), ENABLED, priority);
	}

	private static int priority(final int networkId) {
		return shadowOf(wifi()).getWifiConfiguration(networkId).priority;
	}

	@Test
	public void alarmLiftsTheProfileOneAboveTheHighestOther() throws Exception {
		final int profile = save(autoLoginProfile(), ENABLED, 5), home = other("Home", 40);
		other("Office", 12);
		final AppHost host = started();
		final ShadowAlarmManager.ScheduledAlarm watchdog = shadowOf(app().getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
		assertEquals(30000, watchdog.interval);
		watchdog.operation.send();
		host.run();
		assertEquals(41, priority(profile));
		assertEquals(40, priority(home));
	}
}
