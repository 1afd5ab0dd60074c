/*
 * Checks the notifications AutoLoginService posts, found by their ids: the open-Wi-Fi security
 * notice and its connect action, the near-expiry notice, and the connection-problem notice driven
 * by supplicant state broadcasts. Each test sets up the device through Handset's static helpers
 * before launching, so the service's first pass after the EULA already sees that state.
 */
package com.dorvovex.autologin;

import static android.net.wifi.SupplicantState.*;
import static android.net.wifi.WifiConfiguration.Status.*;
import static com.dorvovex.autologin.Handset.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Parcelable;
import android.util.Pair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.util.concurrent.TimeUnit;
import unnamed.*;

/** The notifications of AutoLoginService.updateNotifications and showConnectProblemNotification. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
	/**
	 * The ids the app posts these notifications under, read back through Handset.notification.
	 */
	private static final int SECURITY = 53261, EXPIRY = 55930, CONNECT_PROBLEM = 51966;

	/** Stores the credentials' expiry as installEapTtlsProfile does; the app reads it as UTC wall time. */
	private static void expireIn(final long millis) {
		final long at = System.currentTimeMillis() + millis;
		// Stores the UTC wall time as a local instant. With the default zone at UTC+2 and an
		// expiry at 12:00 UTC, 10:00 UTC is stored.
		AppUtils.putLongPreference(app(), "autologin.prefs", "expirationDate", at - java.util.TimeZone.getDefault().getOffset(at));
	}

	private static AppHost onOpenWifiWithEnabledProfile(final String scanned) {
		// Saved first, so it is entry 0 of the configured networks that the connect test reads.
		add(autoLoginProfile(), ENABLED, 5);
		connect(add(WifiHelper.buildWifiConfiguration("Cafe", WifiHelper.WifiSecurityType.NONE), CURRENT, 1));
		// The scan decides range: with the hotspot in it the notice offers the connect action, and
		// with only Cafe it offers none.
		scan(scanned, "[ESS]");
		final AppHost host = new AppHost();
		host.launchAccepted();
		assertEquals(app().getString(R.string.status_bar_wifi_security_unsecured_title), title(notification(SECURITY)));
		return host;
	}

	@Test
	public void openWifiNotificationOffersTheConnectActionThatConnectsToTheProfile() throws Exception {
		onOpenWifiWithEnabledProfile(hotspotSsid());
		final Notification.Action action = notification(SECURITY).actions[0];
		assertEquals(app().getString(R.string.connect_to_dorvovex_auto_login), action.title.toString());
		// Fires the action's PendingIntent; idling delivers it before the check.
		action.actionIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		final int profile = wifi().getConfiguredNetworks().get(0).networkId; // saved first
		// The action makes the app enable the profile and ask the device to connect to it.
		assertEquals(Pair.create(profile, true), shadowOf(wifi()).getLastEnabledNetwork());
	}

	@Test
	public void openWifiNotificationHasNoConnectActionOutOfRangeAndGoesAwayWhenDisconnected() {
		final AppHost host = onOpenWifiWithEnabledProfile("Cafe");
		// Out of range the notification has no actions array at all.
		assertNull(notification(SECURITY).actions);
		disconnect();
		refresh(host);
		assertNull(notification(SECURITY));
	}

	@Test
	public void almostExpiredProfileShowsTheExpiryNotification() {
		add(autoLoginProfile(), ENABLED, 5);
		scan(hotspotSsid(), "[ESS]");
		// 47 hours is just under two days, and the title below shows "2".
		expireIn(TimeUnit.HOURS.toMillis(47));
		final AppHost host = new AppHost();
		host.launchAccepted();
		assertEquals(CertificateValidity.ALMOST_EXPIRED, host.service().state.certificateValidity);
		assertEquals(String.format(app().getString(R.string.status_bar_title_profile_about_to_expire_in_days), "2"), title(notification(EXPIRY)));
	}

	@Test
	public void connectProblemCountsOnlyOnTheAutoLoginSsidAndAnAuthenticationErrorShowsItAtOnce() {
		final WifiConfiguration profile = add(autoLoginProfile(), ENABLED, 5);
		// The Wi-Fi connects to an unsaved open network with networkId -1, not to the profile.
		connect(WifiHelper.buildWifiConfiguration("Cafe", WifiHelper.WifiSecurityType.NONE));
		final AppHost host = new AppHost();
		host.launchAccepted();
		// Two failed attempts on Cafe count for nothing, since it is not the auto-login SSID.
		supplicant(host, AUTHENTICATING, DISCONNECTED, AUTHENTICATING, DISCONNECTED);
		assertNull(notification(CONNECT_PROBLEM));
		connect(profile);
		// On the profile's SSID, a disconnect carrying an authentication error shows the notice at
		// once, without repeated attempts.
		app().sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) DISCONNECTED)
				.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
		host.run();
		assertNotNull(notification(CONNECT_PROBLEM));
		// COMPLETED (obtaining an address) clears it; another state ends the wait but keeps the count.
		supplicant(host, COMPLETED);
		assertNull(notification(CONNECT_PROBLEM));
		supplicant(host, AUTHENTICATING, DISCONNECTED, INACTIVE, DISCONNECTED, AUTHENTICATING);
		assertNull(notification(CONNECT_PROBLEM));
		// The kept count from the previous round means this one DISCONNECTED is enough to bring
		// the notice back.
		supplicant(host, DISCONNECTED);
		assertNotNull(notification(CONNECT_PROBLEM));
	}
}
