/*
 * Connects the handset to one profile of each security kind in turn, with a scanned access point
 * that carries a given capabilities string. It then refreshes the service and compares the
 * security type, encryption and strength the service stores in its state. Each case's network is
 * removed at the end of its turn, so the next connection is the only current one. The last two
 * rows show that the capabilities and the SSID matter, not the profile alone.
 */
package com.dorvovex.autologin;

import static com.dorvovex.autologin.Handset.*;
import static org.junit.Assert.*;
import static unnamed.WifiHelper.buildWifiConfiguration;

import android.net.wifi.WifiConfiguration;
import com.dorvovex.autologin.models.State;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unnamed.*;
import unnamed.WifiHelper.WifiSecurityType;

/** AutoLoginService.updateWifiSecurityStrength for the active configuration on the device. */
@RunWith(RobolectricTestRunner.class)
public class WifiSecurityTest {

	@Test
	public void connectedWifiIsClassifiedByItsProfileAndTheAccessPointsCapabilities() {
		final AppHost host = new AppHost();
		host.launchAccepted();

		final WifiConfiguration wep = buildWifiConfiguration("Wep", WifiSecurityType.WEP);
		// The WEP profile gets a key in slot 0; the quotes give it as an ASCII key.
		wep.wepKeys[0] = "\"abcde\"";
		final WifiConfiguration wpa2 = buildWifiConfiguration("Flat", WifiSecurityType.WPA2_PERSONAL);
		wpa2.preSharedKey = "\"password\"";
		final WifiConfiguration wpa = buildWifiConfiguration("Old", WifiSecurityType.WPA_PERSONAL);
		wpa.preSharedKey = "\"password\"";
		// Clearing RSN and CCMP leaves the profile with neither the WPA2 protocol nor the CCMP
		// cipher.
		wpa.allowedProtocols.clear(WifiConfiguration.Protocol.RSN);
		wpa.allowedPairwiseCiphers.clear(WifiConfiguration.PairwiseCipher.CCMP);
		// The enterprise profile reuses the auto-login profile's SSID and EAP configuration, which
		// separates its STRONG result from the Corp row.
		final WifiConfiguration autoLogin = autoLoginProfile(), enterprise = buildWifiConfiguration(autoLogin.SSID, WifiSecurityType.WPA2_ENTERPRISE);
		enterprise.enterpriseConfig = autoLogin.enterpriseConfig;

		// Each row holds the profile and the scanned capabilities, then the expected security
		// type, encryption and strength.
		final Object[][] cases = {
				{buildWifiConfiguration("Cafe", WifiSecurityType.NONE), "[ESS]", SecurityType.NONE, EncryptionType.NONE, PasswordStrength.NONE},
				{wep, "[WEP][ESS]", SecurityType.WEP, EncryptionType.RC4, PasswordStrength.WEAK},
				{wpa2, "[WPA2-PSK-CCMP][ESS]", SecurityType.WPA2, EncryptionType.CCMP, PasswordStrength.PROBABLY_STRONG},
				{wpa, "[WPA-PSK-TKIP][ESS]", SecurityType.WPA, EncryptionType.TKIP, PasswordStrength.WEAK},
				{enterprise, "[WPA2-EAP-CCMP][ESS]", SecurityType.WPA2, EncryptionType.CCMP, PasswordStrength.STRONG},
				// Enterprise elsewhere is only PROBABLY_STRONG; a WPA2 profile on a WPA/TKIP access point is WEAK.
				{buildWifiConfiguration("Corp", WifiSecurityType.WPA2_ENTERPRISE), "[WPA2-EAP-CCMP][ESS]", SecurityType.WPA2, EncryptionType.CCMP, PasswordStrength.PROBABLY_STRONG},
				{wpa2, "[WPA-PSK-TKIP][ESS]", SecurityType.WPA, EncryptionType.TKIP, PasswordStrength.WEAK},
		};
		for (final Object[] c : cases) {
			final WifiConfiguration config = (WifiConfiguration) c[0];
			connect(add(config, WifiConfiguration.Status.CURRENT, 1));
			scan(config.SSID, (String) c[1]);
			refresh(host);
			final State state = host.service().state;
			// The message names the SSID and capabilities, so a failure shows which row broke. The
			// three values are joined into one string and compared at once.
			assertEquals(config.SSID + c[1], c[2] + "/" + c[3] + "/" + c[4], state.securityType + "/" + state.encryptionType + "/" + state.securityStrength);
			wifi().removeNetwork(config.networkId);
		}
	}
}
