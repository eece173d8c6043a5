/*
 * A Button that swaps in the app font through CustomTextView.applyTypeface at the end of each
 * constructor.
 */
package com.zaltebex.drawstory.views.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button in the app's font; android:textStyle="bold" picks the bold face.
 */
public class CustomButton extends Button {

    public CustomButton(Context context) {
        super(context);
        // This must run after super, so that getTypeface already holds what the superclass set
        // from the XML attributes.
        CustomTextView.applyTypeface(this);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomTextView.applyTypeface(this);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CustomTextView.applyTypeface(this);
    }
}
