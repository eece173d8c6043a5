/*
 * Animates a view's layout height. On each frame it sets the height linearly between fromHeight
 * and toHeight and requests a new layout, so the parent measures the view again at its new size.
 */
package com.zaltebex.drawstory.views.animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout height from fromHeight to toHeight (pixels).
 */
public class ResizeAnimation extends Animation {

    private final View view;
    private final int toHeight;
    private final int fromHeight;

    /**
     * The target height comes before the starting height in the argument order.
     */
    public ResizeAnimation(View view, int toHeight, int fromHeight) {
        this.view = view;
        this.toHeight = toHeight;
        this.fromHeight = fromHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: fromHeight 100, toHeight 300 and interpolatedTime 0.5 give 100 + 200 * 0.5 =
        // 200 pixels.
        view.getLayoutParams().height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
