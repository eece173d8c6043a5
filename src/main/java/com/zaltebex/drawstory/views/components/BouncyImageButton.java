/*
 * Makes an ImageButton grow toward 1.5 times its size while pressed and spring back to normal on
 * release or cancel. A spring's value drives the view's scale. Its touch listener only starts the
 * animation and leaves the button's own click handling working.
 */
package com.zaltebex.drawstory.views.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;

public class BouncyImageButton extends ImageButton {

    private static double ICON_TENSION = 800;

    private static double ICON_DAMPER = 20;

    private SpringSystem springSystem;
    private Spring spring;

    /**
     * The spring is created before touch handling is installed, because the listener's calls reach
     * scaleIcon, which uses it.
     */
    public BouncyImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        configSpring();
        configTouch();
    }

    // Spring setup
    private void configSpring() {
        springSystem = SpringSystem.create();
        SpringConfig config = new SpringConfig(ICON_TENSION, ICON_DAMPER);
        spring = springSystem.createSpring().setSpringConfig(config);
    }

    // touch managment
    protected void configTouch() {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    select();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    deselect();
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    deselect();
                }
                // Returning false passes every event on to ImageButton's own onTouchEvent, so
                // pressed state and any OnClickListener still work alongside the bounce.
                return false;
            }
        });
    }

    // selected state
    public void select() {
        scaleIcon(1f);
    }

    // deselected state
    public void deselect() {
        scaleIcon(0f);
    }

    // scale the view to provided value
    protected void scaleIcon(float endValue) {
        // Replaces the previous update listener so only one applies the scale per frame.
        spring.removeAllListeners();
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float value = (float) spring.getCurrentValue();
                // Spring value 0 gives scale 1.0 and 1 gives 1.5.
                float scale = 1f + (value * 0.5f);
                setScaleX(scale);
                setScaleY(scale);
            }
        });
        spring.setEndValue(endValue);
    }
}
