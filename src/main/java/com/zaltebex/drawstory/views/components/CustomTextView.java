/*
 * A TextView whose constructors each replace its typeface with the app's regular or bold font. The
 * shared applyTypeface chooses the face by checking whether the typeface the superclass already
 * set is bold.
 */
package com.zaltebex.drawstory.views.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the app's font; android:textStyle="bold" picks the bold face.
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
        applyTypeface(this);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(this);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface(this);
    }

    /**
     * Also used by CustomButton.
     */
    static void applyTypeface(TextView view) {
        Typeface current = view.getTypeface();
        // A view with no typeface yet counts as not bold, so it gets the regular face.
        boolean bold = current != null && current.isBold();
        Context context = view.getContext();
        Typeface typeface = bold ? DrawStoryTypefaces.getBoldTypeface(context) : DrawStoryTypefaces.getTypeface(context);
        // When the font lookup yields null, the view keeps the typeface it already had instead of
        // having it cleared.
        if (typeface != null) {
            view.setTypeface(typeface);
        }
    }
}
