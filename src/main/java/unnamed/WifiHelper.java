/*
 * Wraps the platform Wi-Fi and connectivity services in static helpers: building a user-agent
 * string from app and device data, reading the current SSID, scan results and link state, listing,
 * matching, building, enabling and removing saved WifiConfiguration profiles, and binding the
 * process to a Wi-Fi network. Helpers that need a service fetch it from the given Context on each
 * call and give false, null, an empty result or no action when it is missing. Profile-changing
 * helpers call saveConfiguration after a change, and findConfiguration relies on getSecurityType
 * to infer a profile's security from its bit sets.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.dorvovex.utils.MultiNetworkHelper;

import java.util.ArrayList;
import java.util.List;

public class WifiHelper {
    private static final String LOG_TAG = "uv";

    //region Helpers
    public static String buildUserAgent(Context context, String userAgent) {
        // Builds onto the caller's prefix: app label without spaces, version name and the language
        // from AppUtils.getLanguage, then a device part, then the OS release. Example: prefix X/,
        // label Demo App, version 2.1, language L, manufacturer Acme, model A1, brand Acme,
        // release R gives X/DemoApp_2.1_L/Acme_A1/Android_R.
        String manufacturer;
        // Any exception returns userAgent as built so far, so the caller always gets at least its own
        // prefix.
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // Only spaces are removed from the label; the version name and language go in
            // unchanged, and a null version name would appear as the text null.
            userAgent = userAgent + packageManager.getApplicationLabel(packageInfo.applicationInfo).toString().replace(" ", "") +
                    "_" + packageInfo.versionName + "_" + AppUtils.getLanguage(context, "en");
            // The manufacturer lookup has its own catch, so a failure there only drops that field,
            // while a failure in the steps below ends at the outer catch.
            try {
                manufacturer = Build.MANUFACTURER;
                if (manufacturer != null) {
                    manufacturer = manufacturer.trim();
                    if (manufacturer.length() > 0) {
                        // Manufacturer, model and brand are each trimmed, cut to 40 characters,
                        // and then every character other than ASCII letters, digits, dot and
                        // hyphen becomes an underscore, so Acme Corp! becomes Acme_Corp_; a blank
                        // value stays empty and is left out later.
                        if (manufacturer.length() > 40) {
                            manufacturer = manufacturer.substring(0, 40);
                        }
                        manufacturer = manufacturer.replaceAll("[^a-zA-Z0-9\\.\\-]", "_");
                    }
                }
            } catch (Exception exn) {
                manufacturer = null;
            }

            String model = Build.MODEL;
            if (model != null) {
                model = model.trim();
                if (model.length() > 0) {
                    if (model.length() > 40) {
                        model = model.substring(0, 40);
                    }
                    model = model.replaceAll("[^a-zA-Z0-9\\.\\-]", "_");
                }
            }
            String brand = Build.BRAND;
            if (brand != null) {
                brand = brand.trim();
                if (brand.length() > 0) {
                    if (brand.length() > 40) {
                        brand = brand.substring(0, 40);
                    }

                    brand = brand.replaceAll("[^a-zA-Z0-9\\.\\-]", "_");
                    // Brand is dropped when it equals the cleaned manufacturer; the comparison is
                    // case-sensitive, so Acme and Acme collapse but Acme and ACME both stay.
                    if (brand.equals(manufacturer)) {
                        brand = null;
                    }
                }
            }
            // Each present field adds an underscore plus its value, and the first underscore is
            // cut off below, so manufacturer Acme with an empty model and brand B gives /Acme_B.
            String deviceInfo = "";
            if (!TextUtils.isEmpty(manufacturer)) {
                deviceInfo = "_" + manufacturer;
            }
            if (!TextUtils.isEmpty(model)) {
                deviceInfo = deviceInfo + "_" + model;
            }
            if (!TextUtils.isEmpty(brand)) {
                deviceInfo = deviceInfo + "_" + brand;
            }
            if (!TextUtils.isEmpty(deviceInfo)) {
                userAgent = userAgent + "/" + deviceInfo.substring(1);
            }
            // The model variable is reused for the OS release, which is cut to 25 characters and
            // cleaned with the same character rule before being added as /Android_ plus the
            // release.
            model = Build.VERSION.RELEASE;
            if (model != null) {
                model = model.trim();
                if (model.length() > 0) {
                    if (model.length() > 25) {
                        model = model.substring(0, 25);
                    }
                    return userAgent + "/Android_" + model.replaceAll("[^a-zA-Z0-9\\.\\-]", "_");
                }
            }
            // A null or blank release ends the string after the device part, with no Android
            // suffix.
            return userAgent;
        } catch (Exception e) {
        }
        return userAgent;
    }
    //endregion

    //region General purpose
    public static ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static WifiManager getWifiManager(Context context) {
        // getSystemService may return null, which the helpers below treat as an unusable service.
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }
    //endregion

    //region State & Network
    public static String getCurrentSsid(Context context) {
        // Returns null unless the Wi-Fi state is exactly ENABLED, so the enabling and disabling
        // states also give null. The SSID goes through AppUtils.normalizeSsid, the same step
        // AppConfig applies to the auto-login SSID, so the two can be compared directly.
        WifiManager wifiManager = getWifiManager(context);
        if (wifiManager != null && wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                return AppUtils.normalizeSsid(wifiInfo.getSSID());
            }
        }
        return null;
    }

    public static boolean isConnectedTo(Context context, String ssid) {
        String currentSsid = getCurrentSsid(context);
        // False if either value is null; otherwise the comparison is exact and case-sensitive, so
        // ssid must already be in the normalized form getCurrentSsid produces.
        return !(ssid == null || currentSsid == null) && currentSsid.equals(ssid);
    }

    public static boolean hasScanResultFor(Context context, String ssid) {
        WifiManager wifiManager = getWifiManager(context);
        if (wifiManager != null) {
            // Strips one pair of surrounding double quotes from both the wanted SSID and each
            // scanned one, so the quoted form of Home matches a scanned Home and vice versa.
            if (ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            // Reads the results of the last completed scan without starting a new one; a null or
            // empty list, or a null ssid, gives false.
            List<ScanResult> scanResults = wifiManager.getScanResults();
            if (scanResults != null) {
                for (ScanResult scanResult : scanResults) {
                    String scanSSID = scanResult.SSID;
                    if (scanSSID != null && scanSSID.startsWith("\"") && scanSSID.endsWith("\"")) {
                        scanSSID = scanSSID.substring(1, scanSSID.length() - 1);
                    }
                    if (scanSSID != null && ssid != null && scanSSID.equals(ssid)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isWifiNetworkAvailable(Context context) {
        WifiManager wifiManager = getWifiManager(context);
        if (wifiManager != null) {
            ConnectivityManager connectivityManager = getConnectivityManager(context);
            if (connectivityManager != null) {
                // Find WiFi connection info
                try {
                    Network[] networks = connectivityManager.getAllNetworks(); // getAllNetworks() requires API21
                    if (networks != null) {
                        // Only the first network of type TYPE_WIFI decides the answer: true when
                        // it is both available and connected, otherwise false even if a later
                        // Wi-Fi entry would qualify.
                        for (Network network : networks) {
                            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                                new StringBuilder("Found the WiFi connection: isAvailable = ")
                                        .append(networkInfo.isAvailable()).append(", isConnected = ")
                                        .append(networkInfo.isConnected());
                                if (networkInfo.isAvailable() && networkInfo.isConnected()) {
                                    return true;
                                } else {
                                    // The first WiFi connection info is enough
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Any exception from the connectivity queries is swallowed and the method
                    // reports false.
                    ex.getMessage();
                }
            }
        }
        return false;
    }

    public static boolean isWifiEnabled(Context context) {
        boolean isEnabled = false;
        WifiManager wifiManager = getWifiManager(context);
        if (wifiManager != null) {
            isEnabled = wifiManager.isWifiEnabled();
        }
        return isEnabled;
    }

    public static boolean enableWifi(Context context) {
        boolean isEnabled = false;
        WifiManager wifiManager = getWifiManager(context);
        if (wifiManager != null) {
            // Returns whether the platform accepted the enable request, not that Wi-Fi is already
            // on; false when the service is missing.
            isEnabled = wifiManager.setWifiEnabled(true);
        }
        return isEnabled;
    }

    public static WifiManager.WifiLock createWifiLock(Context context, String tag) {
        WifiManager.WifiLock lock = null;
        WifiManager wifiManager = getWifiManager(context);
        if (wifiManager != null) {
            // WIFI_MODE_FULL keeps Wi-Fi active while the lock is held. The result is null when
            // the service is missing, and the lock is not acquired here.
            lock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, tag);
            if (lock != null) {
                // Without reference counting, one release frees the lock however often acquire was
                // called, so repeated acquires need no matching releases.
                lock.setReferenceCounted(false);
            }
        }
        return lock;
    }

    public static void releaseWifiLock(WifiManager.WifiLock lock) {
        // The null and isHeld checks let this run on a null or already released lock without
        // effect.
        if (lock != null && lock.isHeld()) {
            lock.release();
        }
    }
    //endregion

    //region Configuration
    // All configured networks
    public static List<WifiConfiguration> getConfiguredNetworks(Context context) {
        // An empty list stands in for a missing service, but the platform call can still give
        // null, which is why every caller in this class tests for null.
        List<WifiConfiguration> networks;
        WifiManager wifiManager = getWifiManager(context);
        if (wifiManager != null) {
            networks = wifiManager.getConfiguredNetworks(); // Can return null
        } else {
            networks = new ArrayList<>();
        }
        return networks;
    }

    // Current and enabled configurations only
    public static List<WifiConfiguration> getUsableNetworks(Context context) {
        // Null when the configured list is null; otherwise a new list, in the platform's order, of
        // the profiles in ENABLED or CURRENT status, leaving out DISABLED ones.
        List<WifiConfiguration> networks = null;
        List<WifiConfiguration> configuredNetworks = getConfiguredNetworks(context);
        if (configuredNetworks != null) {
            networks = new ArrayList<>(configuredNetworks.size());
            for (WifiConfiguration profile : configuredNetworks) {
                if (profile.status == WifiConfiguration.Status.ENABLED ||
                        profile.status == WifiConfiguration.Status.CURRENT) {
                    networks.add(profile);
                }
            }
        }
        return networks;
    }

    public static WifiConfiguration getActiveConfiguration(Context context) {
        // A profile marked CURRENT wins, and the live connection's network id is only the second
        // try. Null when the list is null or neither search finds a profile.
        WifiConfiguration currentConfiguration = null;
        List<WifiConfiguration> configuredNetworks = getConfiguredNetworks(context);
        if (configuredNetworks != null) {
            for (WifiConfiguration profile : configuredNetworks) {
                if (profile.status == WifiConfiguration.Status.CURRENT) {
                    currentConfiguration = profile;
                    break;
                }
            }

            if (currentConfiguration == null) {
                // Fall back to the network id of the current connection
                WifiManager wifiManager = getWifiManager(context);
                if (wifiManager != null) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null) {
                        int connectedNetworkId = wifiInfo.getNetworkId();
                        for (WifiConfiguration profile : configuredNetworks) {
                            // The platform reports -1 when there is no current network, so a
                            // negative id matches nothing.
                            if (connectedNetworkId >= 0 && profile.networkId == connectedNetworkId) {
                                currentConfiguration = profile;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return currentConfiguration;
    }

    public static List<WifiConfiguration> getConfigurationsForSsid(Context context, String ssid) {
        List<WifiConfiguration> networks = null;
        List<WifiConfiguration> configuredNetworks = getConfiguredNetworks(context);
        if (configuredNetworks != null) {
            networks = new ArrayList<>();
            for (WifiConfiguration profile : configuredNetworks) {
                boolean hiddenMatch = !(profile.hiddenSSID && !profile.hiddenSSID);
                // A null ssid matches every profile and yields a new list of all of them.
                // Otherwise the match is exact, quotes included, so the quoted form of Home does
                // not match Home. A null configured list gives null.
                boolean ssidMatch = ssid == null || (profile.SSID != null && ssid.equals(profile.SSID));
                if (hiddenMatch && ssidMatch) {
                    networks.add(profile);
                }
            }
        }
        return networks;
    }

    public static int getHighestPriority(List<WifiConfiguration> configurations) {
        // Starts at Integer.MIN_VALUE so any real priority replaces it. Example: priorities 5, 12
        // and 3 give 12; an empty list leaves it unchanged and gives -1, the same answer as a list
        // whose top priority is -1.
        int maxPriority = Integer.MIN_VALUE;
        for (WifiConfiguration profile : configurations) {
            if (profile.priority > maxPriority) {
                maxPriority = profile.priority;
            }
        }
        if (maxPriority != Integer.MIN_VALUE) {
            return maxPriority;
        } else {
            return -1;
        }
    }
    //endregion

    //region Configuration write capable
    public static WifiConfiguration buildWifiConfiguration(String ssid, WifiSecurityType securityType) {
        new StringBuilder("buildWiFiProfile() (SSID = ").append(ssid).append(", hidden = false, securityType = ")
                .append(securityType).append(", psk = ").append((String) null).append(", priority = 99999, enabled = true");
        // Creates a fresh, unsaved profile with no secret set. The SSID is stored exactly as
        // passed, so for a plain-text name the caller supplies the surrounding quotes the platform
        // expects. Priority 99999 ranks it above profiles with lower priorities.
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.SSID = ssid;
        configuration.hiddenSSID = false;
        configuration.priority = 99999;
        configuration.status = WifiConfiguration.Status.ENABLED;
        // Every case allows the RSN and WPA protocols and the TKIP and CCMP pairwise ciphers; the
        // cases differ in key management, authentication algorithms and which group ciphers are
        // set.
        switch (securityType) {
            case NONE:
                // Open network: key management NONE, with no authentication algorithm set because
                // allowedAuthAlgorithms is cleared.
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                configuration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                configuration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                configuration.allowedAuthAlgorithms.clear();
                configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                break;

            case WEP:
                // WEP also uses key management NONE but allows OPEN and SHARED authentication and
                // only the WEP40 and WEP104 group ciphers, with key slot 0 as the transmit key,
                // left empty for the caller to fill.
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                configuration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                configuration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                configuration.wepTxKeyIndex = 0;
                configuration.wepKeys[0] = null;
                break;

            // WPA and WPA2 personal share one setup using pre-shared-key management; preSharedKey
            // stays null until the caller sets it.
            case WPA_PERSONAL:
            case WPA2_PERSONAL:
                configuration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                configuration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                configuration.preSharedKey = null;
                break;

            case WPA_ENTERPRISE:
            // The enterprise variants mirror the personal setup but use EAP key management; no EAP
            // credentials are set here.
            case WPA2_ENTERPRISE:
                configuration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                configuration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
                configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                configuration.preSharedKey = null;
                break;

            // Only UNKNOWN reaches this branch and throws IllegalArgumentException; a null
            // securityType throws NullPointerException at the switch instead.
            default:
                throw new IllegalArgumentException("Security type not implemented");

        }
        return configuration;
    }

    public static WifiSecurityType getSecurityType(WifiConfiguration configuration) {
        // Copies each relevant bit into a flag, treating a null bit set as all clear, then tests
        // the rules in order: WEP, pre-shared key, EAP or 802.1X, open, and UNKNOWN when none
        // applies.
        boolean isRsnProtocol = false;
        boolean isKeyMgmtNone = false;
        boolean isKeyMgmtPsk = false;
        boolean isKeyMgmtEap = false;
        boolean isKeyMgmt8021X = false;
        boolean isGroupWep40 = false;
        boolean isGroupWep104 = false;
        boolean isGroupCcmp = false;
        boolean isPairwiseCcmp = false;

        if (configuration.allowedProtocols != null) {
            isRsnProtocol = configuration.allowedProtocols.get(WifiConfiguration.Protocol.RSN);
        }
        if (configuration.allowedKeyManagement != null) {
            isKeyMgmtNone = configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE);
            isKeyMgmtPsk = configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK);
            isKeyMgmtEap = configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP);
            isKeyMgmt8021X = configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X);
        }
        if (configuration.allowedGroupCiphers != null) {
            isGroupWep40 = configuration.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.WEP40);
            isGroupWep104 = configuration.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.WEP104);
            isGroupCcmp = configuration.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.CCMP);
        }
        if (configuration.allowedPairwiseCiphers != null) {
            isPairwiseCcmp = configuration.allowedPairwiseCiphers.get(WifiConfiguration.PairwiseCipher.CCMP);
        }

        int wepDefaultKeyId = configuration.wepTxKeyIndex;
        // WEP needs key management NONE, a transmit index from 0 to 3 pointing at a non-empty key,
        // and a WEP40 or WEP104 group cipher. A WEP profile from buildWifiConfiguration has
        // wepKeys[0] null, so until a key is set it reads back as NONE.
        if (isKeyMgmtNone && (wepDefaultKeyId >= 0 && wepDefaultKeyId <= 3) &&
                (configuration.wepKeys.length > wepDefaultKeyId &&
                        !TextUtils.isEmpty(configuration.wepKeys[wepDefaultKeyId])) &&
                (isGroupWep40 || isGroupWep104)
        ) {
            return WifiSecurityType.WEP;
        } else if (isKeyMgmtPsk && !TextUtils.isEmpty(configuration.preSharedKey)) {
            // WPA2 needs RSN plus CCMP in both the group and pairwise ciphers.
            // buildWifiConfiguration sets all three for both WPA variants, so once a key is set
            // its WPA_PERSONAL profile reads back as WPA2_PERSONAL.
            if (isRsnProtocol && isGroupCcmp && isPairwiseCcmp) {
                return WifiSecurityType.WPA2_PERSONAL;
            } else {
                return WifiSecurityType.WPA_PERSONAL;
            }
        } else if (isKeyMgmtEap || isKeyMgmt8021X) {
            if (isRsnProtocol && isGroupCcmp && isPairwiseCcmp) {
                return WifiSecurityType.WPA2_ENTERPRISE;
            } else {
                return WifiSecurityType.WPA_ENTERPRISE;
            }
        } else if (isKeyMgmtNone) {
            return WifiSecurityType.NONE;
        } else {
            return WifiSecurityType.UNKNOWN;
        }
    }

    public static WifiConfiguration findConfiguration(Context context, String ssid, WifiSecurityType securityType) {
        // Returns the first saved profile whose SSID equals ssid exactly and whose inferred
        // security type equals securityType; a null or UNKNOWN securityType accepts any type.
        // Gives null for an empty ssid, a null list or no match.
        WifiConfiguration conf = null;
        if (!TextUtils.isEmpty(ssid)) {
            List<WifiConfiguration> configuredNetworks = getConfiguredNetworks(context);
            if (configuredNetworks != null) {
                for (WifiConfiguration profile : configuredNetworks) {
                    if (profile.SSID != null && profile.SSID.equals(ssid)) {
                        if (TextUtils.isEmpty(null) ||
                                ((profile.preSharedKey != null) && profile.preSharedKey.equals(null))
                                ) {
                            if (TextUtils.isEmpty(null) ||
                                    ((profile.BSSID != null) && profile.BSSID.equals(null))
                                    ) {
                                // The check runs getSecurityType on the saved profile, so its
                                // rules apply: a saved WPA-PSK profile with an empty preSharedKey
                                // reads as UNKNOWN and fails a WPA_PERSONAL filter.
                                if (securityType == null || securityType == WifiSecurityType.UNKNOWN ||
                                        getSecurityType(profile) == securityType
                                        ) {
                                    conf = profile;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return conf;
    }
    //endregion

    //region Network selection to connect to
    public static void connectToNetwork(Context context, int networkId, boolean reconnect) {
        WifiManager wifiManager = getWifiManager(context);
        if (wifiManager != null) {
            // Passing true disables the other saved networks so the platform attempts this one.
            wifiManager.enableNetwork(networkId, true); // This will connect to the network
            wifiManager.saveConfiguration();
            if (reconnect) {
                // reconnect asks the platform to reconnect now instead of waiting for its next
                // attempt.
                wifiManager.reconnect();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean requestWifiNetwork(Context context) {
        // NetworkRequest needs Lollipop, so older platforms report false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        } else {
            // Asks for a Wi-Fi network with internet capability. True means only that the request
            // was filed; what happens when a network arrives is up to the callback.
            NetworkRequest.Builder networkRequestBuilder = new NetworkRequest.Builder();
            networkRequestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            networkRequestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            return bindNetwork(context, networkRequestBuilder.build());
        }
    }

    public static boolean resetProcessNetwork(Context context) {
        // A null request tells bindNetwork to clear the process's network binding instead of
        // requesting a network.
        return bindNetwork(context, null);
    }

    private static boolean bindNetwork(Context context, NetworkRequest request) {
        boolean success = false;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        ConnectivityManager connectivityManager = getConnectivityManager(context);
        if (connectivityManager != null) {
            // Request a network with a callback, or clear the process's network binding
            if (request != null) {
                // success is set as soon as requestNetwork returns, without waiting for a network.
                connectivityManager.requestNetwork(request, new MultiNetworkHelper.CustomNetworkCallback(connectivityManager));
                success = true;
            } else {
                try {
                    // setProcessDefaultNetwork is the static pre-Marshmallow form of
                    // bindProcessToNetwork. Calling either with null removes the binding, and an
                    // exception leaves success false.
                    success = (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ? ConnectivityManager.setProcessDefaultNetwork(null) : connectivityManager.bindProcessToNetwork(null);
                } catch (Exception e) {
                    e.toString();
                }
            }
        }
        return success;
    }
    //endregion

    //region Wrapping classes
    public enum WifiSecurityType {
        /**
         * NONE means an open network; UNKNOWN is what getSecurityType reports when no rule fits,
         * and buildWifiConfiguration rejects it.
         */
        NONE,
        UNKNOWN,
        WEP,
        WPA_PERSONAL,
        WPA_ENTERPRISE,
        WPA2_PERSONAL,
        WPA2_ENTERPRISE,
    }

    public static final class RemoveResult {
        /**
         * removeNetworksForSsid puts each saved profile it sees into exactly one of these three
         * lists.
         */
        List<WifiConfiguration> removed = new ArrayList<>();
        List<WifiConfiguration> failed = new ArrayList<>();
        List<WifiConfiguration> skipped = new ArrayList<>();

        @Override
        public final String toString() {
            // Example: 2 removed, 1 failed and 4 skipped print Removed #2 Failed #1 Skipped #4.
            return "Removed #" + removed.size() + " Failed #" + failed.size() + " Skipped #" + skipped.size();
        }
    }
    //endregion

    //region Wifi -> Installed, state
    public static RemoveResult removeNetworksForSsid(Context context, String ssid) {
        // Null when the service is missing or the saved list is null.
        RemoveResult result = null;
        WifiManager wifiManager = getWifiManager(context);
        if (wifiManager != null) {
            // Get configured networks
            List<WifiConfiguration> configuredNetworks = getConfiguredNetworks(context);
            if (configuredNetworks != null) {
                result = new RemoveResult();
                boolean isRemoved = false;
                // An empty or null ssid matches nothing, so every profile is skipped and nothing
                // is removed or saved.
                boolean matchSsid = !TextUtils.isEmpty(ssid);

                for (WifiConfiguration profile : configuredNetworks) {
                    if (matchSsid && profile.SSID != null &&
                            profile.SSID.equals(ssid)
                            ) {
                        boolean removed = false;
                        try {
                            // A false return and an exception both file the profile under failed.
                            removed = wifiManager.removeNetwork(profile.networkId);
                        } catch (Exception e) {
                            new StringBuilder("removing network failed because ").append(e.getMessage());
                        }
                        if (removed) {
                            isRemoved = true;
                            result.removed.add(profile);
                        } else {
                            result.failed.add(profile);
                        }
                    } else {
                        result.skipped.add(profile);
                    }
                }
                // Saves only when at least one removal succeeded. If saving fails, every removed
                // profile moves to failed, so 2 removed become Removed #0 Failed #2.
                if (isRemoved) {
                    if (!wifiManager.saveConfiguration()) {
                        result.failed.addAll(result.removed);
                        result.removed.clear();
                    }
                }
            }
        }
        return result;
    }

    public static void enableAndSave(Context context, int networkId) {
        WifiManager wifiManager = getWifiManager(context);
        if (wifiManager != null) {
            // false keeps the other networks enabled, and the save runs only when enabling
            // succeeded.
            if (wifiManager.enableNetwork(networkId, false)) {
                wifiManager.saveConfiguration();
            }
        }
    }

    public static void enableInstalledProfiles(Context context, List<WifiConfiguration> profiles) {
        WifiManager wifiManager = getWifiManager(context);
        if (wifiManager != null) {
            // A null saved list ends the call with no change.
            List<WifiConfiguration> installedProfiles = getConfiguredNetworks(context);
            if (installedProfiles == null) {
                return;
            }
            boolean isEnabled = false;

            // Each wanted profile is checked against the saved profiles until the first one with
            // the same SSID and equal auth, group, pairwise, key-management and protocol bit sets.
            // networkId is not compared, so a profile built by buildWifiConfiguration can find its
            // saved twin.
            for (WifiConfiguration profileToBeEnabled : profiles) {
                for (WifiConfiguration installedProfile : installedProfiles) {
                    new StringBuilder("profileToBeEnabled: SSID = ").append(profileToBeEnabled.SSID).append(", networkId = ")
                            .append(profileToBeEnabled.networkId).append(", priority = ").append(profileToBeEnabled.priority)
                            .append(", status = ").append(profileToBeEnabled.status).append(", security = ")
                            .append("{").append(profileToBeEnabled.allowedAuthAlgorithms).append(profileToBeEnabled.allowedKeyManagement)
                            .append(profileToBeEnabled.allowedPairwiseCiphers).append(profileToBeEnabled.allowedGroupCiphers)
                            .append(profileToBeEnabled.allowedProtocols).append("}");

                    new StringBuilder("installedProfile:   SSID = ").append(installedProfile.SSID).append(", networkId = ")
                            .append(installedProfile.networkId).append(", priority = ").append(installedProfile.priority)
                            .append(", status = ").append(installedProfile.status).append(", security = ")
                            .append("{").append(installedProfile.allowedAuthAlgorithms).append(installedProfile.allowedKeyManagement)
                            .append(installedProfile.allowedPairwiseCiphers).append(installedProfile.allowedGroupCiphers)
                            .append(installedProfile.allowedProtocols).append("}");

                    if (installedProfile.SSID != null && installedProfile.SSID.equals(profileToBeEnabled.SSID) &&
                            installedProfile.allowedAuthAlgorithms.equals(profileToBeEnabled.allowedAuthAlgorithms) &&
                            installedProfile.allowedGroupCiphers.equals(profileToBeEnabled.allowedGroupCiphers) &&
                            installedProfile.allowedPairwiseCiphers.equals(profileToBeEnabled.allowedPairwiseCiphers) &&
                            installedProfile.allowedKeyManagement.equals(profileToBeEnabled.allowedKeyManagement) &&
                            installedProfile.allowedProtocols.equals(profileToBeEnabled.allowedProtocols)
                            ) {
                        // A match that is already ENABLED or CURRENT is left as it is but still
                        // ends the search for that wanted profile, so later saved duplicates are
                        // never tried.
                        if (installedProfile.status != WifiConfiguration.Status.ENABLED &&
                                installedProfile.status != WifiConfiguration.Status.CURRENT
                                ) {
                            boolean success = false;
                            try {
                                // false leaves other networks enabled; an exception counts as a
                                // failed enable.
                                success = wifiManager.enableNetwork(installedProfile.networkId, false);
                            } catch (Exception e) {
                                new StringBuilder("Exception thrown when trying to enable installed profile: ").append(e.getMessage());
                            }
                            if (success) {
                                isEnabled = true;
                            }
                        }
                        break;
                    }
                }
            }
            // Saves once after all profiles, and only if at least one enable succeeded.
            if (isEnabled) {
                wifiManager.saveConfiguration();
            }
        }
    }
    //endregion

}
