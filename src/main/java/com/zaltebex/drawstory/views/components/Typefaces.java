package com.zaltebex.drawstory.views.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads fonts from assets/fonts/<name>.ttf once and keeps them for the life of the process.
 */
public class Typefaces {

    private static final String TAG = "Typefaces";
    private static final Map<String, Typeface> cache = new HashMap<>();

    /**
     * Returns null when the font asset can't be loaded, so the view keeps the system font.
     */
    public static Typeface get(Context context, String name) {
        synchronized (cache) {
            if (!cache.containsKey(name)) {
                try {
                    cache.put(name, Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf"));
                } catch (RuntimeException e) {
                    Log.e(TAG, "Could not load typeface " + name, e);
                    return null;
                }
            }
            return cache.get(name);
        }
    }
}
