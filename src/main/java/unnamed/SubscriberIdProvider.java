/*
 * Returns the device's subscriber ID through a TelephonyManager cached in static fields, or null
 * when the service is unavailable or the call throws SecurityException.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class SubscriberIdProvider {

	private static TelephonyManager telephonyManager;

	private static Context appContext;

	public static TelephonyManager getTelephonyManager(Context context) {
		// The manager is fetched again whenever the context differs by identity from the last one
		// passed.
		if (telephonyManager == null || context != appContext) {
			telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		}
		appContext = context;
		return telephonyManager;
	}

	public static String getSubscriberId(Context context) {
		final TelephonyManager telephonyManager = getTelephonyManager(context);
		if (telephonyManager != null) {
			try {
				return telephonyManager.getSubscriberId();
			} catch (SecurityException e) {
				return null;
			}
		}
		return null;
	}

}
