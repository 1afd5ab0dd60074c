/*
 * Finds, classifies and builds Wi-Fi configurations for the SSID returned by
 * AppConfig.getAutoLoginSsid. The find methods fetch every configuration for that SSID from
 * WifiHelper and return the first one a classifier predicate accepts. createProfile builds an
 * EAP-TTLS configuration that isTtlsProfile accepts as long as its identity is non-empty.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.text.TextUtils;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public class WifiProfiles {
	private static final String TAG = "to";

    public static void removeProfiles(Context context) {
        new StringBuilder("Trying to remove all profiles with SSID ").append(AppConfig.getAutoLoginSsid(context));
        // Removes every saved network with the configured SSID, not only those the classifiers
        // below would accept.
        WifiHelper.RemoveResult result = WifiHelper.removeNetworksForSsid(context, AppConfig.getAutoLoginSsid(context));

        new StringBuilder("Profile removal result: ").append(result.toString());
    }

	public static WifiConfiguration findProfile(Context context) {
		// get ssid
		String ssid = AppConfig.getAutoLoginSsid(context);

		List<WifiConfiguration> configs = WifiHelper.getConfigurationsForSsid(context, ssid);
		if (configs != null) {
			for (WifiConfiguration config : configs) {
				// Returns the first match in WifiHelper's list order, so whichever of a SIM or a
				// TTLS profile comes first wins.
				if (isSimProfile(config, ssid) || isTtlsProfile(config, ssid)) {
					return config;
				}
			}
		}

		return null;
	}

	public static WifiConfiguration findTtlsProfile(Context context) {
		// get ssid
		String ssid = AppConfig.getAutoLoginSsid(context);

		List<WifiConfiguration> configs = WifiHelper.getConfigurationsForSsid(context, ssid);
		if (configs != null) {
			for (WifiConfiguration config : configs) {
				if (isTtlsProfile(config, ssid)) {
					return config;
				}
			}
		}

		return null;
	}

    /**
     * The SSID is stored exactly as given. Android keeps SSIDs wrapped in double quotes, so the
     * caller must pass that form for the exact comparisons in the classifiers to match.
     */
    public static WifiConfiguration createProfile(String ssid, String identity, String password) {
        WifiEnterpriseConfig enterpriseConf = new WifiEnterpriseConfig();
        enterpriseConf.setIdentity(identity);
        enterpriseConf.setPassword(password);
        enterpriseConf.setEapMethod(WifiEnterpriseConfig.Eap.TTLS);
        enterpriseConf.setPhase2Method(WifiEnterpriseConfig.Phase2.MSCHAPV2);

        WifiConfiguration wifiConf = new WifiConfiguration();
        wifiConf.SSID = ssid;
        wifiConf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
        wifiConf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        // Both RSN and WPA are allowed, while the classifiers check only for RSN.
        wifiConf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        wifiConf.hiddenSSID = false;
        wifiConf.enterpriseConfig = enterpriseConf;

        return wifiConf;
    }

	public static boolean isOpenProfile(WifiConfiguration config, String ssid) {
		// ssid must be non-null because equals is called on it; a null config returns false, and
		// SSIDs are compared exactly.
		if ((config == null) || !ssid.equals(config.SSID))
			return false;

		return (WifiHelper.getSecurityType(config) == WifiHelper.WifiSecurityType.NONE);
	}

	public static boolean isSimProfile(WifiConfiguration config, String ssid) {
		if ((config == null) || !ssid.equals(config.SSID))
			return false;

		WifiEnterpriseConfig econfig = config.enterpriseConfig;

		return (
			config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) &&
			config.allowedProtocols.get(WifiConfiguration.Protocol.RSN) &&
			(econfig != null) &&
			(econfig.getEapMethod() == WifiEnterpriseConfig.Eap.SIM)
		);
	}

	public static boolean isTtlsProfile(WifiConfiguration config, String ssid) {
		if ((config == null) || !ssid.equals(config.SSID))
			return false;

		WifiEnterpriseConfig econfig = config.enterpriseConfig;

		// Beyond the checks in isSimProfile, a TTLS profile also needs a non-empty identity.
		// Example: createProfile(ssid, "", pw) sets TTLS but fails here.
		return (
			config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) &&
			config.allowedProtocols.get(WifiConfiguration.Protocol.RSN) &&
			(econfig != null) &&
			(econfig.getEapMethod() == WifiEnterpriseConfig.Eap.TTLS) &&
			!TextUtils.isEmpty(econfig.getIdentity())
		);
	}
}
