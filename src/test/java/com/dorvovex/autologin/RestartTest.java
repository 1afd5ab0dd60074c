/*
 * Checks that the connect-problem notification comes back only when the service is created again
 * within 10 s of its task being removed. The first host raises the notification through repeated
 * supplicant failures. restartAfter then removes the task, destroys the service, clears the
 * notification, advances the clock and fires the one-shot alarms before starting a fresh AppHost.
 * The second restart chains from the first.
 */
package com.dorvovex.autologin;

import static android.net.wifi.SupplicantState.*;
import static com.dorvovex.autologin.Handset.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;
import java.time.Duration;

/** The connect-problem flag that onTaskRemoved saves for a service created again within 10 s. */
@RunWith(RobolectricTestRunner.class)
public class RestartTest {
	/**
	 * Notification id under which the connect problem is looked up and cancelled.
	 */
	private static final int CONNECT_PROBLEM = 51966;

	/** Removes the task, destroys the service, lets time pass and fires the restart alarm. */
	private static AppHost restartAfter(final AppHost host, final Duration pause) throws Exception {
		host.service().onTaskRemoved(new Intent(app(), MainActivity.class));
		host.controller().destroy();
		app().getSystemService(NotificationManager.class).cancel(CONNECT_PROBLEM); // dismissed: a restart must post it anew
		ShadowSystemClock.advanceBy(pause);
		for (final ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms()) {
			// An interval of 0 selects one-shot alarms, so repeating alarms such as the 30 s
			// watchdog are not fired here. send() delivers the alarm's pending intent.
			if (alarm.interval == 0) alarm.operation.send();
		}
		final AppHost restarted = new AppHost().run();
		assertNotNull(restarted.service());
		return restarted;
	}

	@Test
	public void serviceCreatedWithin10sShowsTheConnectProblemAgainButNotAfter10s() throws Exception {
		connect(add(autoLoginProfile(), WifiConfiguration.Status.CURRENT, 5));
		final AppHost host = new AppHost();
		host.launchAccepted();
		// Two rounds of authenticating then disconnecting raise the connect problem before any
		// restart.
		supplicant(host, AUTHENTICATING, DISCONNECTED, AUTHENTICATING, DISCONNECTED);
		assertNotNull(notification(CONNECT_PROBLEM));

		final AppHost again = restartAfter(host, Duration.ofSeconds(9));
		assertNotNull(notification(CONNECT_PROBLEM));
		// This time 11 s pass after the second removal, so the third service no longer restores
		// the flag and posts nothing.
		restartAfter(again, Duration.ofSeconds(11));
		assertNull(notification(CONNECT_PROBLEM));
	}
}
