/*
 * Loads typefaces from the app's assets and memoizes them in a static map keyed by asset path, so
 * each file is read from assets only once per process.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public final class FontCache {
    private static final Map<String, Typeface> typefaceCache = new HashMap<String, Typeface>();
    /**
     * Shortcut that loads the app's bundled font asset through the shared cache.
     */
    public static Typeface getAppTypeface(Context context) {
        return loadTypeface("fonts/TheSansB_TT4_App.ttf", context);
    }
    public static Typeface loadTypeface(String filename, Context context) {
        if (!typefaceCache.containsKey(filename)) {
            typefaceCache.put(filename, Typeface.createFromAsset(context.getAssets(), filename));
        }
        return typefaceCache.get(filename);
    }
}
