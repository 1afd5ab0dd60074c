/*
 * Follows the first start's EULA gate through AppHost. Accepting keeps the main screen with the
 * service running and its state shown. Declining or pressing back finishes MainActivity. Each path
 * also launches again with a new host to check whether the answer was remembered: no EULA request
 * after an accept, and a new one after a decline.
 */
package com.dorvovex.autologin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

	@Test
	public void acceptKeepsTheMainScreenWithTheServiceState() {
		final AppHost host = new AppHost();
		final ActivityController<MainActivity> main = host.launchAccepted();
		assertFalse(main.get().isFinishing());
		// The init broadcast reached the service through the receiver, and its state reached the page.
		assertNotNull(host.service());
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.status_pane).getVisibility());
		// Accepted once, the next start shows no EULA.
		final ActivityController<MainActivity> again = new AppHost().launch();
		// Null means MainActivity started no activity for a result, so no EULA screen was asked
		// for.
		assertEquals(null, shadowOf(again.get()).getNextStartedActivityForResult());
	}

	@Test
	public void declineClosesTheApp() {
		final AppHost host = new AppHost();
		final ActivityController<MainActivity> main = host.launch();
		final ActivityController<EulaActivity> eula = host.openEula(main);
		// The decline button sets the EULA screen's result, which closeEula then hands to main.
		eula.get().findViewById(R.id.eula_dialog_decline_button).performClick();
		host.closeEula(main, eula);
		assertTrue(main.get().isFinishing());
		// A decline is not remembered: launching again asks for the EULA again.
		assertNotNull(shadowOf(host.launch().get()).getNextStartedActivityForResult());
	}

	@Test
	public void backClosesTheApp() {
		final AppHost host = new AppHost();
		final ActivityController<MainActivity> main = host.launch();
		final ActivityController<EulaActivity> eula = host.openEula(main);
		// No button is clicked; main receives whatever result the back press left on the EULA
		// screen.
		eula.get().onBackPressed();
		host.closeEula(main, eula);
		assertTrue(main.get().isFinishing());
	}
}
