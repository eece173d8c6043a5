/*
 * Supplies the app's regular and bold typefaces by passing fixed asset names, with the caller's
 * context, to Typefaces.get.
 */
package com.zaltebex.drawstory.views.components;

import android.content.Context;
import android.graphics.Typeface;

public class DrawStoryTypefaces extends Typefaces {

    public static Typeface getTypeface(Context context) {
        return Typefaces.get(context, "KGFallForYou");
    }

    public static Typeface getBoldTypeface(Context context) {
        return Typefaces.get(context, "KGFallForYouBold");
    }
}
