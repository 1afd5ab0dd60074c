/*
 * Checks that WifiHelper.enableInstalledProfiles enables no network and throws nothing when the
 * system returns no list of saved networks. A Robolectric shadow forces that null list for this
 * test only.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiHelperTest {
	/** A device whose system gives no list of saved networks, as with Wi-Fi off on older Android. */
	@Implements(WifiManager.class)
	public static class NoConfiguredNetworks extends ShadowWifiManager {
		@Implementation
		protected List<WifiConfiguration> getConfiguredNetworks() {
			// Null rather than an empty list, so the test reaches the helper's handling of a
			// missing list.
			return null;
		}
	}

	@Test
	@Config(shadows = NoConfiguredNetworks.class)
	public void enableInstalledProfilesEnablesNothingWithoutTheSavedNetworks() {
		final Context context = RuntimeEnvironment.getApplication();
		WifiHelper.enableInstalledProfiles(context, Collections.singletonList(WifiProfiles.createProfile("Home", "user", "secret")));
		// getLastEnabledNetwork is the shadow's record of the last enableNetwork call; null means
		// no call was made.
		assertNull(shadowOf(context.getSystemService(WifiManager.class)).getLastEnabledNetwork());
	}
}
