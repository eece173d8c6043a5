/*
 * BouncyImageButton whose touch handling adds a callback when a press is lifted. Its only
 * constructor takes attributes, so it is meant to be built from XML.
 */
package com.zaltebex.drawstory.views.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SmileyButton extends BouncyImageButton {

    public SmileyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void configTouch() {
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down and up call the inherited select and deselect, and only up, not cancel,
                // notifies the listener.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    select();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    deselect();
                    if (listener != null) {
                        listener.smileyButtonTouchUp();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    deselect();
                }
                // Returning false for every event leaves it unconsumed, so the view's own
                // onTouchEvent still handles it.
                return false;
            }
        });
    }

    public interface SmileyButtonListener {

        public void smileyButtonTouchUp();

    }

    public SmileyButtonListener listener;
}
