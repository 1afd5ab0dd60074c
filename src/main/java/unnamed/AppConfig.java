/*
 * Reads build settings from string resources: the auto-login SSID, passed through
 * AppUtils.normalizeSsid, and the API environment label, which each check compares exactly and
 * case-sensitively.
 */
package unnamed;

import android.content.Context;

import com.dorvovex.autologin.R;

public final class AppConfig {
    public static String getAutoLoginSsid(Context context) {
        return AppUtils.normalizeSsid(context.getString(R.string.ssid_dorvovex_auto_login));
    }

    /**
     * Returns whether the app is built for PROD
     */
    public static boolean isProduction(Context context) {
        return context.getString(R.string.api_environment).equals("PROD");
    }

    public static boolean isStaging(Context context) {
        return context.getString(R.string.api_environment).equals("STAGING");
    }

    /**
     * A label matching none of the three makes all three checks false, and each check reads the
     * resource again.
     */
    public static boolean isTest(Context context) {
        return context.getString(R.string.api_environment).equals("TEST");
    }
}
