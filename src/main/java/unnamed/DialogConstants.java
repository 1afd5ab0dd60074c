/*
 * Holds the app-wide names: intent actions, extras and a broadcast permission prefixed with
 * MainActivity's package, plus dialog fragment tags taken from class names. It also holds int
 * arrays in encoded form, two of which are decoded by StringDecoder when the class initializes.
 * All of these are static finals built during class initialization in the order they are written,
 * so later fields may only depend on fields declared above them.
 */
package unnamed;

import com.dorvovex.autologin.MainActivity;

public final class DialogConstants
{
    /**
     * This field must stay first. Static fields initialize in textual order, so if it moved below
     * the actions, each would be built from null, giving "null.ALARM" instead of
     * "<package>.ALARM".
     */
    private static final String appPackageName = MainActivity.class.getPackage().getName();

    /**
     * Each action and extra below is the package name, a dot and a suffix, so they differ between
     * builds only if MainActivity's package does.
     */
    public static final String alarmAction = appPackageName + ".ALARM";
    public static final String initAction = appPackageName + ".INIT";
    public static final String autoLoginStateAction
            = appPackageName + ".BROADCAST_AUTO_LOGIN_STATE";
    public static final String installProfileAction
            = appPackageName + ".INSTALL_AUTO_LOGIN_PROFILE";
    public static final String launchBrowserAction
            = appPackageName + ".LAUNCH_WEB_BROWSER";
    public static final String closeBrowserAction
            = appPackageName + ".CLOSE_WEB_BROWSER";
    public static final String startForegroundUpdatesAction
            = appPackageName + ".ACTION_START_SENDING_FOREGROUND_STATE_UPDATES";
    public static final String stopForegroundUpdatesAction
            = appPackageName + ".ACTION_STOP_SENDING_FOREGROUND_STATE_UPDATES";
    public static final String foregroundStateChangedAction
            = appPackageName + ".ACTION_FOREGROUND_STATE_CHANGED";
    /**
     * Extra keys share the package prefix with the actions, so receivers look up, for example,
     * "<package>.state" rather than a bare "state".
     */
    public static final String foregroundStateExtra
            = appPackageName + ".foregroundState";
    public static final String browserResultAction
            = appPackageName + ".ACTION_WEB_BROWSER_RESULT_CODE";
    public static final String resultCodeExtra
            = appPackageName + ".resultCode";
    public static final String autoLoginStateChangedAction
            = appPackageName + ".AUTO_LOGIN_STATE_CHANGED";
    public static final String receiverActionExtra
            = appPackageName + ".receiverAction";
    public static final String stateExtra
            = appPackageName + ".state";
    /**
     * Held only by apps signed like this one: the app's receivers take broadcasts only from them.
     */
    public static final String appBroadcastPermission
            = appPackageName + ".permission.APP_BROADCAST";
    /**
     * These dialog tags are fully qualified class names, used with findFragmentByTag and show;
     * AboutDialogFragment uses eulaDialogClassName in exactly this way.
     */
    public static final String wlanDetailsDialogClassName
            = WlanDetailsDialog.class.getName();
    public static final String wlanSecurityDetailsDialogClassName
            = WlanSecurityDetailsDialog.class.getName();
    public static final String profileDetailsDialogClassName
            = ProfileDetailsDialog.class.getName();
    public static final String aboutDialogClassName
            = AboutDialogFragment.class.getName();
    public static final String settingsDialogClassName
            = SettingsDialog.class.getName();
    public static final String installationDialogClassName
            = InstallationDialogFragment.class.getName();
    public static final String easyLoginDialogClassName
            = EasyLoginDialogFragment.class.getName();
    public static final String eulaDialogClassName
            = EulaDialogFragment.class.getName();
    /**
     * The arrays are stored as ints, not strings. Only encodedShortText and encodedLongText are
     * decoded in this class; the others are exposed as they are.
     */
    public static final int[] encodedFirst = new int[]{5, 223, 169, 168, 145, 198, 71, 61, 193, 136, 186, 20, 46, 104, 15, 110, 215, 176, 157, 169, 65, 126};
    public static final int[] encodedSecond = new int[]{5, 223, 169, 168, 145, 198, 71, 61, 7, 241, 236, 0, 103, 189, 31, 221, 152, 86, 8, 100, 160, 223, 102, 105, 20, 137};
    public static final int[] encodedThird = new int[]{5, 223, 169, 168, 145, 198, 71, 61, 175, 234, 226, 29, 101, 218, 74, 4, 226, 100, 5, 124, 120, 130, 70};
    public static final int[] encodedGroupOneFirst = new int[]{5, 223, 169, 168, 145, 198, 71, 61, 150, 98, 229, 208, 45, 32, 127, 200, 9, 165, 182, 6, 122, 248, 229, 154, 77, 14, 0, 3, 237, 165, 189, 234, 60, 108, 46};
    public static final int[] encodedGroupTwoFirst = new int[]{5, 223, 169, 168, 145, 198, 71, 61, 150, 98, 229, 5, 46, 104, 15, 110, 215, 176, 157, 169, 65, 126, 213, 37, 48, 137, 104, 224, 140, 20, 137, 39, 215, 173, 126, 220};
    public static final int[] encodedGroupThreeFirst = new int[]{5, 223, 169, 168, 145, 198, 71, 61, 150, 98, 229, 29, 46, 104, 15, 110, 215, 176, 157, 169, 65, 126, 213, 37, 48, 137, 104, 224, 140, 20, 137, 39, 215, 173, 126, 220};
    // Encoded form of shortText
    private static final int[] encodedShortText = new int[]{181, 227, 125, 221, 19, 141, 45, 15, 224, 119};
    /**
     * Decoding runs once, at class initialization. encodedShortText is declared just above it on
     * purpose: declared after it, the array would still be null when decode ran.
     */
    public static final String shortText = StringDecoder.decode(encodedShortText);
    public static final int[] encodedGroupOneSecond = new int[]{5, 223, 169, 168, 145, 198, 71, 61, 150, 98, 229, 208, 45, 32, 127, 200, 9, 165, 182, 6, 122, 248, 229, 154, 77, 14, 0, 3, 160, 20, 189, 170, 215, 235, 17, 212, 3, 137, 162, 178, 144, 107, 101, 238, 12, 150, 19, 1, 118, 226, 126};
    public static final int[] encodedGroupTwoSecond = new int[]{5, 223, 169, 168, 145, 198, 71, 61, 150, 98, 229, 5, 46, 104, 15, 110, 215, 176, 157, 169, 65, 126, 213, 37, 48, 137, 104, 224, 140, 233, 172, 39, 60, 49, 64, 188, 250, 168, 166, 50, 35, 133, 101, 46, 173, 17, 55, 137, 156, 226, 63, 143};
    public static final int[] encodedGroupThreeSecond = new int[]{5, 223, 169, 168, 145, 198, 71, 61, 150, 98, 229, 29, 46, 104, 15, 110, 215, 176, 157, 169, 65, 126, 213, 37, 48, 137, 104, 224, 140, 233, 172, 39, 60, 49, 64, 188, 250, 168, 166, 50, 35, 133, 101, 46, 173, 17, 55, 137, 156, 226, 63, 143};
    public static final int[] encodedGroupOneThird = new int[]{5, 223, 169, 168, 145, 198, 71, 61, 150, 98, 229, 208, 45, 32, 127, 200, 9, 165, 182, 6, 122, 248, 229, 154, 77, 14, 0, 3, 173, 45, 185, 7, 191, 49, 76, 190, 232, 32, 70, 96};
    public static final int[] encodedGroupTwoThird = new int[]{5, 223, 169, 168, 145, 198, 71, 61, 150, 98, 229, 5, 46, 104, 15, 110, 215, 176, 157, 169, 65, 126, 213, 37, 48, 137, 104, 224, 140, 92, 200, 125, 48, 108, 31, 164, 6, 232, 70, 178, 213};
    public static final int[] encodedGroupThreeThird = new int[]{5, 223, 169, 168, 145, 198, 71, 61, 150, 98, 229, 29, 46, 104, 15, 110, 215, 176, 157, 169, 65, 126, 213, 37, 48, 137, 104, 224, 140, 92, 200, 125, 48, 108, 31, 164, 6, 232, 70, 178, 213};
    // Encoded form of longText
    private static final int[] encodedLongText = new int[]{194, 142, 158, 131, 179, 173, 40, 57, 232, 210, 232, 13, 142, 206, 253, 149, 91, 104, 168, 235, 223, 94, 119, 166, 221, 182, 55, 190, 27, 135, 153, 59, 37, 120, 23, 112};
    /**
     * The same ordering rule applies here: encodedLongText must stay above longText so decode
     * receives the filled array.
     */
    public static final String longText = StringDecoder.decode(encodedLongText);
}
