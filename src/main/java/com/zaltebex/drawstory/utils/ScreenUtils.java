/*
 * Converts between density-independent pixels and physical pixels with the display density; at
 * density 2.0, 16 dp gives 32 px, and 32 px gives 16 dp.
 */
package com.zaltebex.drawstory.utils;

import android.content.Context;

public class ScreenUtils {

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float convertPixelsToDp(float px, Context context) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
