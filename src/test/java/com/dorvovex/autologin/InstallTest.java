/*
 * Runs the app's profile installation against a local OperatorApiServer, with the test playing
 * both the user and the device. install clicks the button, then polls: it runs the host, joins the
 * networks the app enables, and answers the portal login when the web view opens, until the
 * service's install worker has started and stopped or a minute has passed. The tests then read the
 * outcome from the service state, the saved networks, the preferences and the visible panes. A
 * server is started before each test and closed after it, with its three constructor arguments
 * decoded from DialogConstants.
 */
package com.dorvovex.autologin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.os.Parcel;
import android.util.Pair;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.TimeZone;

import stubs.OperatorApiServer;
import unnamed.AppConfig;
import unnamed.DialogConstants;
import unnamed.InstallationProgress;
import unnamed.StringDecoder;

/** The profile button's six installation steps against the API stand-in, with the test as the user and the device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InstallTest.ParcelledBroadcasts.class)
public class InstallTest {
	/**
	 * Sends a broadcast's parcelled copy, as the system does. Robolectric would deliver the service's
	 * live State object, so a receiver would only see the state of the worker's last progress step.
	 */
	@Implements(className = "android.app.ContextImpl")
	public static class ParcelledBroadcasts extends ShadowContextImpl {
		@Override
		@Implementation
		protected void sendBroadcast(final Intent intent) {
			// A pooled parcel has to be recycled; the finally block does this even when writing
			// fails.
			final Parcel parcel = Parcel.obtain();
			try {
				intent.writeToParcel(parcel, 0);
				// Rewinds so the read starts at the data just written.
				parcel.setDataPosition(0);
				// The receivers get a new Intent whose extras were rebuilt from the parcel, not
				// the sender's objects.
				super.sendBroadcast(Intent.CREATOR.createFromParcel(parcel));
			} finally {
				parcel.recycle();
			}
		}
	}

	private OperatorApiServer server;
	private final AppHost host = new AppHost();
	private MainActivity main;

	@Before
	public void startServer() throws Exception {
		server = new OperatorApiServer(StringDecoder.decode(DialogConstants.encodedGroupOneFirst),
				StringDecoder.decode(DialogConstants.encodedGroupOneSecond), StringDecoder.decode(DialogConstants.encodedGroupOneThird));
		server.start();
	}

	@After
	public void closeServer() throws Exception {
		server.close();
	}

	@Test
	public void installButtonInstallsTheAutoLoginProfile() throws Exception {
		install();
		assertEquals(-1, host.service().state.webLoginResultCode); // step 3: performWebLogin saw the portal login
		final WifiConfiguration profile = Handset.saved(AppConfig.getAutoLoginSsid(main));
		assertNotNull(profile);
		assertEquals(WifiEnterpriseConfig.Eap.TTLS, profile.enterpriseConfig.getEapMethod());
		assertEquals(server.username(), profile.enterpriseConfig.getIdentity());
		assertEquals(server.password(), profile.enterpriseConfig.getPassword());
		assertEquals(InstallationProgress.INSTALLED, host.service().state.installState);
		// Stored as Gson reads the pattern's literal 'Z': the UTC wall time in the default time zone.
		final long expiry = server.expiry().getTime();
		// The stored value is the expiry minus the default zone's offset. With the default zone at
		// UTC+1 and an expiry of 12:00 UTC, 11:00 UTC is stored.
		assertEquals(expiry - TimeZone.getDefault().getOffset(expiry),
				main.getSharedPreferences("autologin.prefs", 0).getLong("expirationDate", 0));
		// isShown is only true when the view and all of its ancestors are visible.
		assertTrue(main.findViewById(R.id.installation_pane).isShown());
		assertTrue(main.findViewById(R.id.installation_done).isShown());
		// The open profile of steps 2 and 3 is gone again.
		assertNull(Handset.saved(Handset.hotspotSsid()));
	}

	@Test
	public void refusedCredentialsFailStep4WithTheServersStatus() throws Exception {
		// Makes the server refuse the credentials request, with status 403 as the assertions below
		// expect.
		server.refuseCredentials();
		install();
		assertEquals(403, host.service().state.credentialsStatusCode);
		assertEquals(InstallationProgress.NOT_INSTALLED, host.service().state.installState);
		assertNull(Handset.saved(AppConfig.getAutoLoginSsid(main)));
		final TextView error = main.findViewById(R.id.installation_step_4_error_text);
		assertTrue(error.isShown());
		assertEquals(main.getString(R.string.error_getting_profile_data_forbidden), error.getText().toString());
	}

	/** Clicks the install button on the main screen in range and plays user and device until the worker ends. */
	private void install() throws InterruptedException {
		// Prepared before launch, so the app's first state already sees the hotspot in range and
		// the location permission granted, and the install button is offered.
		Handset.scan(Handset.hotspotSsid(), "[ESS]");
		Handset.allowLocation();
		main = host.launchAccepted().get();
		final Button button = main.findViewById(R.id.profile_button);
		assertTrue(button.isShown());
		assertEquals(main.getString(R.string.profile_install), button.getText().toString());
		button.performClick();

		// Carries the last enable record across iterations, so joinEnabled acts on each record
		// once.
		Pair<Integer, Boolean> enabled = null;
		boolean started = false;
		// The loop polls with real sleeps, bounded at 60 seconds of wall-clock time.
		final long deadline = System.currentTimeMillis() + 60000;
		do {
			host.run();
			enabled = Handset.joinEnabled(enabled);
			final ShadowActivity.IntentForResult browser = shadowOf(main).getNextStartedActivityForResult();
			// Only a request for WebViewActivity triggers the portal login; reading the queue
			// removes the request, so each one is answered once.
			if (browser != null && WebViewActivity.class.getName().equals(browser.intent.getComponent().getClassName())) {
				server.portalLogin();
			}
			// Latches true, so the loop ends once the worker has been seen running and then not
			// running.
			started |= host.service().installInProgress;
			Thread.sleep(20);
		} while ((!started || host.service().installInProgress) && System.currentTimeMillis() < deadline);
		// A last run delivers what the worker sent in its final step.
		host.run();
		assertTrue("the install worker never started", started);
		assertFalse("the install worker is still running", host.service().installInProgress);
	}
}
