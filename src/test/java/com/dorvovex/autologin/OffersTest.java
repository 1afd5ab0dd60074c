/*
 * Drives MainActivity through AppHost and the Handset helpers to check the two offer dialogs,
 * which the app shows as fragments. Each dialog appears once its condition holds and stays the
 * same fragment across later refreshes. A click on its button removes it. Both tests look the
 * dialog up by its DialogConstants tag, so a change to a tag affects both tests. The installation
 * test then follows the install click into the service and pumps the host until the service's
 * worker has reported step 1 and stopped.
 */
package com.dorvovex.autologin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiConfiguration;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.DialogConstants;
import unnamed.InstallationProgress;

@RunWith(RobolectricTestRunner.class)
public class OffersTest {

	@Test
	public void installationOfferShowsOnceAndStartsTheInstallation() throws Exception {
		final AppHost host = new AppHost();
		final MainActivity main = host.launchAccepted().get();
		final String tag = DialogConstants.installationDialogClassName;
		// No scan result exists yet, so the offer must still be absent.
		assertNull(find(main, tag));

		Handset.scan(Handset.hotspotSsid(), "[ESS]");
		Handset.refresh(host);
		final Fragment offer = find(main, tag);
		assertNotNull(offer);
		Handset.refresh(host);
		// assertSame rather than assertNotNull: a second refresh must keep the shown fragment, not
		// add another.
		assertSame(offer, find(main, tag));

		// Out of range again, the worker's second step fails at once and the worker ends.
		Handset.scan(null, null);
		DialogsTest.click(offer, R.id.installation_dialog_install_button);
		assertNull(find(main, tag));
		// The receiver hands the action to the service, whose worker reports step 1 and then waits
		// until the activity, pumped here, reports that it is in the foreground.
		boolean step1 = false;
		// The worker runs on its own thread, so the loop polls real time for up to 30 s in 50 ms
		// steps. step1 is latched with |= because the state can move past INSTALLING_1_OF_6
		// between two polls.
		final long deadline = System.currentTimeMillis() + 30000;
		do {
			host.run();
			step1 |= host.service().state.installState == InstallationProgress.INSTALLING_1_OF_6;
			Thread.sleep(50);
		} while ((!step1 || host.service().installInProgress) && System.currentTimeMillis() < deadline);
		host.run();
		assertTrue("the service never reported step 1", step1);
		assertFalse("install worker still running", host.service().installInProgress);
		// After the failed step, the worker leaves the state at NOT_INSTALLED.
		assertEquals(InstallationProgress.NOT_INSTALLED, host.service().state.installState);
	}

	@Test
	public void easyLoginOfferShowsOnceWithTheAppAndTheProfileInstalled() {
		final AppHost host = new AppHost();
		final MainActivity main = host.launchAccepted().get();
		final String tag = DialogConstants.easyLoginDialogClassName;
		// An enabled auto-login profile alone shows nothing; the offer also needs the other
		// package to be installed.
		Handset.add(Handset.autoLoginProfile(), WifiConfiguration.Status.ENABLED, 10);
		Handset.refresh(host);
		assertNull(find(main, tag));

		final PackageInfo easyLogin = new PackageInfo();
		easyLogin.packageName = "com.dorvovex.easylogin";
		easyLogin.applicationInfo = new ApplicationInfo();
		easyLogin.applicationInfo.packageName = easyLogin.packageName;
		// Robolectric's package manager now lists the package, and the next refresh picks it up.
		shadowOf(main.getPackageManager()).installPackage(easyLogin);
		Handset.refresh(host);
		final Fragment offer = find(main, tag);
		assertNotNull(offer);
		DialogsTest.click(offer, R.id.easy_login_dialog_keep_button);
		assertNull(find(main, tag));
		// Once kept, the offer is not shown again, even when a refresh finds the same conditions.
		Handset.refresh(host);
		assertNull(find(main, tag));
	}

	/**
	 * Returns null when no fragment with this tag is attached to the activity's support fragment
	 * manager.
	 */
	private static Fragment find(final MainActivity main, final String tag) {
		return main.getSupportFragmentManager().findFragmentByTag(tag);
	}
}
