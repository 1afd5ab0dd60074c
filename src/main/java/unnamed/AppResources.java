/*
 * Holds fixed int constants grouped into two nested holder classes, with no methods or state
 * beyond them. The first group gives each view name a single id. The second pairs two int arrays
 * with index constants that give the position of each named entry within those arrays, so callers
 * can read an array slot by name rather than by number.
 */
package unnamed;

public final class AppResources {

    /**
     * Each constant is a distinct id, and the values rise in the same order as the names sort
     * alphabetically, with no value repeated.
     */
    public static final class ViewIds {

        public static final int action_container = 2131230741;
        public static final int action_divider = 2131230743;
        public static final int action_image = 2131230744;
        public static final int action_text = 2131230751;
        public static final int actions = 2131230752;
        public static final int async = 2131230760;
        public static final int blocking = 2131230763;
        public static final int chronometer = 2131230770;
        public static final int forever = 2131230850;
        public static final int icon = 2131230862;
        public static final int icon_group = 2131230863;
        public static final int info = 2131230867;
        public static final int italic = 2131230893;
        public static final int line1 = 2131230896;
        public static final int line3 = 2131230897;
        public static final int normal = 2131230905;
        public static final int notification_background = 2131230906;
        public static final int notification_main_column = 2131230907;
        public static final int notification_main_column_container = 2131230908;
        public static final int right_icon = 2131230934;
        public static final int right_side = 2131230935;
        public static final int tag_transition_group = 2131230973;
        public static final int text = 2131230974;
        public static final int text2 = 2131230975;
        public static final int time = 2131230978;
        public static final int title = 2131230979;

    }

    public static final class FontFamilyStyleable {

        /**
         * Holds six entries, read through the FontFamily_ index constants below, which run 0 to 5
         * in declared order.
         */
        public static final int[] FontFamily = {
                2130903158, 2130903159, 2130903160,
                2130903161, 2130903162, 2130903163
        };
        /**
         * Holds six entries, read through the FontFamilyFont_ index constants below.
         */
        public static final int[] FontFamilyFont = {
                16844082, 16844083, 16844095, 2130903156,
                2130903164, 2130903165
        };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int FontFamilyFont_android_font = 0;
        /**
         * These indices do not follow declaration order: fontStyle reads slot 2 and fontWeight
         * reads slot 1, so any change to the array order must be mirrored here.
         */
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;

    }

}
