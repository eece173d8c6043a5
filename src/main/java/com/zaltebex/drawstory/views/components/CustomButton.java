package com.zaltebex.drawstory.views.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button in the app's font; android:textStyle="bold" picks the bold face.
 */
public class CustomButton extends Button {

    public CustomButton(Context context) {
        super(context);
        applyTypeface();
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface();
    }

    private void applyTypeface() {
        Typeface current = getTypeface();
        boolean bold = current != null && current.isBold();
        Typeface typeface = bold ? DrawStoryTypefaces.getBoldTypeface(getContext()) : DrawStoryTypefaces.getTypeface(getContext());
        if (typeface != null) {
            setTypeface(typeface);
        }
    }
}
