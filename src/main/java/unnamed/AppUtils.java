/*
 * Static helpers the app calls to send package-scoped broadcasts, read and write typed values in
 * private SharedPreferences files, restyle view trees, position dialog windows and clean up Wi-Fi
 * SSIDs. Nothing is cached: each preference call opens the named file again, and writes go through
 * apply, so later reads see the new value at once while the disk write happens in the background.
 * The date helpers shift instants between time zones and format them with the device's date
 * format.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers for app-internal broadcasts, preferences, fonts, dialogs, SSIDs and dates.
 */
public final class AppUtils {

    /**
     * Sends a broadcast that only this app's receivers get. extras may be null.
     */
    public static void sendAppBroadcast(Context context, String action, Bundle extras) {
        final Intent intent = new Intent(action);
        // Restricting the intent to this package keeps the broadcast away from other apps'
        // receivers.
        intent.setPackage(context.getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.sendBroadcast(intent);
    }

    /**
     * Intent.getExtras gives null for a broadcast with no extras, which AutoLoginReceiver checks
     * before copying.
     */
    public static Bundle getBroadcastExtras(Intent intent) {
        return intent.getExtras();
    }

    private static SharedPreferences getPreferences(Context context, String file) {
        // MODE_PRIVATE limits the file to this app.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static boolean getBooleanPreference(Context context, String file, String key, boolean defaultValue) {
        return getPreferences(context, file).getBoolean(key, defaultValue);
    }

    public static void setBooleanPreference(Context context, String file, String key, boolean value) {
        getPreferences(context, file).edit().putBoolean(key, value).apply();
    }

    public static int getIntPreference(Context context, String file, String key) {
        // A missing key reads as 0, so callers cannot tell an unset key from a stored 0.
        return getPreferences(context, file).getInt(key, 0);
    }

    public static void putIntPreference(Context context, String file, String key, int value) {
        getPreferences(context, file).edit().putInt(key, value).apply();
    }

    public static long getLongPreference(Context context, String file, String key) {
        // As with the int reader, a missing key reads as 0L.
        return getPreferences(context, file).getLong(key, 0L);
    }

    public static void putLongPreference(Context context, String file, String key, long value) {
        getPreferences(context, file).edit().putLong(key, value).apply();
    }

    public static void removePreference(Context context, String file, String key) {
        getPreferences(context, file).edit().remove(key).apply();
    }

    /**
     * Sets the typeface of view if it shows text, and with recursive of every text view below it.
     */
    public static void applyTypeface(View view, Typeface typeface, boolean recursive) {
        // A TextView subclass such as a Button is styled here and nothing below it is visited. A
        // ViewGroup is only descended into when recursive is true, so a non-recursive call on a
        // layout changes nothing.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (recursive && view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTypeface(group.getChildAt(i), typeface, true);
            }
        }
    }

    /**
     * Moves the dialog's window to x, y; does nothing while the fragment has no dialog window.
     */
    public static void moveDialog(DialogFragment fragment, int x, int y) {
        // getDialog is null until the fragment has built its dialog, and the window can also be
        // null, so either case makes the call a no-op.
        final Window window = fragment.getDialog() != null ? fragment.getDialog().getWindow() : null;
        if (window != null) {
            // Changing the returned attributes alone does not move the window; setAttributes
            // applies them. x and y count from the position the window's gravity gives.
            final WindowManager.LayoutParams params = window.getAttributes();
            params.x = x;
            params.y = y;
            window.setAttributes(params);
        }
    }

    /**
     * The language code of the device's locale, or fallback when it has none.
     */
    public static String getLanguage(Context context, String fallback) {
        final Locale locale = context.getResources().getConfiguration().locale;
        final String language = locale != null ? locale.getLanguage() : null;
        // A locale without a language reports "", so both the null and the empty case fall back.
        return language == null || language.isEmpty() ? fallback : language;
    }

    /**
     * Drops the quotes Android puts round an SSID: "\"net\"" gives "net". Null stays null.
     */
    public static String normalizeSsid(String ssid) {
        // The length check matters for the one-character string "\"": it both starts and ends with
        // a quote, and substring(1, 0) would throw.
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * True for the name Android reports when the SSID is unknown or hidden.
     */
    public static boolean isUnknownSsid(String ssid) {
        // Normalising first lets both the quoted and the bare form of the SSID match UNKNOWN_SSID.
        return WifiManager.UNKNOWN_SSID.equals(normalizeSsid(ssid));
    }

    public static void sleep(int milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            // Sleep ends early on interrupt; restoring the flag lets the calling thread still see
            // the interruption afterwards.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Shifts date so that its wall-clock time in from is shown as the same wall-clock time in to.
     */
    public static Date convertTimeZone(Date date, TimeZone from, TimeZone to) {
        final long time = date.getTime();
        // The instant moves by the to-offset minus the from-offset, both taken at the original
        // instant. Example: with from at UTC+1 and to at UTC+3, 12:00 UTC becomes 14:00 UTC.
        return new Date(time - from.getOffset(time) + to.getOffset(time));
    }

    public static DateFormat getDateFormat(Context context) {
        return android.text.format.DateFormat.getDateFormat(context);
    }

    public static String formatDate(Date date, DateFormat format) {
        return format.format(date);
    }

    public static boolean canHandleIntent(Context context, Intent intent) {
        // An empty match list means no activity would take this intent, so a startActivity call
        // with it would fail.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * The app's name and version, e.g. "Auto Login 1.0".
     */
    public static String getAppInfoText(Context context) {
        // The label comes from the manifest's application entry. When the version lookup fails,
        // the text ends in a trailing space.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()) + " " + getVersionName(context);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup of the app's own package leaves the version empty instead of failing
            // the caller.
            return "";
        }
    }

    /**
     * The hotspot locator is offered in the store for every Android version this app runs on.
     */
    public static boolean canInstallHotspotLocator() {
        return true;
    }
}
