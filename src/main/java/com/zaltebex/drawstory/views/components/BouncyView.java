/*
 * Makes any RelativeLayout content bounce: a press grows the whole view toward 1.5 times its size
 * through a spring, and a release or cancel springs it back to 1.0. Every constructor runs
 * config(), so the spring exists before touch handling is installed. Only a release calls the
 * listener.
 */
package com.zaltebex.drawstory.views.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;

public class BouncyView extends RelativeLayout {

    private static double ICON_TENSION = 800;

    private static double ICON_DAMPER = 20;

    private SpringSystem springSystem;
    private Spring spring;
    /**
     * Assigned directly by callers; when null, releases only animate.
     */
    public BouncyViewListener listener;

    public BouncyView(Context context) {
        super(context);
        config();
    }

    public BouncyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        config();
    }

    public BouncyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        config();
    }

    /**
     * Subclasses overriding this must keep the order, since the touch listener calls scale(),
     * which needs the spring.
     */
    protected void config() {
        configSpring();
        configTouch();
    }

    protected void configSpring() {
        springSystem = SpringSystem.create();
        SpringConfig config = new SpringConfig(ICON_TENSION, ICON_DAMPER);
        spring = springSystem.createSpring().setSpringConfig(config);
    }

    protected void configTouch() {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isProcessed = true;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    select();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    deselect(true);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    deselect(false);
                } else {
                    // Moves and other actions return false, leaving them to the view's own
                    // onTouchEvent; down, up and cancel are consumed.
                    isProcessed = false;
                }
                return isProcessed;
            }
        });
    }

    public void select() {
        scale(1f);
    }

    public void deselect(boolean triggerListener) {
        scale(0f);
        if (listener != null && triggerListener) {
            // Cancelled gestures skip this call; only a release passes true.
            listener.bouncyViewOnButtonUp(this);
        }
    }

    // scale  to provided value
    protected void scale(float endValue) {
        spring.removeAllListeners();
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float value = (float) spring.getCurrentValue();
                // Spring value 0 maps to scale 1.0, 0.5 to 1.25 and 1 to 1.5.
                float scale = 1f + (value * 0.5f);
                setScaleX(scale);
                setScaleY(scale);
            }
        });
        // Continues from the spring's current value, so reversing mid-animation is smooth.
        spring.setEndValue(endValue);
    }

    /**
     * Receives the view whose press ended with a lift.
     */
    public interface BouncyViewListener {
        public void bouncyViewOnButtonUp(BouncyView bouncyView);
    }
}
