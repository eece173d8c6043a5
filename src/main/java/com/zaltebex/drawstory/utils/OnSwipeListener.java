package com.zaltebex.drawstory.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener that reports each fling as a swipe in its main direction.
 */
public class OnSwipeListener extends GestureDetector.SimpleOnGestureListener {

    public enum Direction {
        UP, DOWN, LEFT, RIGHT
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The framework passes a null first event when the gesture's down event was not seen.
        if (e1 == null || e2 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        Direction direction;
        if (Math.abs(dx) > Math.abs(dy)) {
            direction = dx > 0 ? Direction.RIGHT : Direction.LEFT;
        } else {
            direction = dy > 0 ? Direction.DOWN : Direction.UP;
        }
        return onSwipe(direction);
    }

    /**
     * Override to handle a swipe; return true when it is consumed.
     */
    public boolean onSwipe(Direction direction) {
        return false;
    }
}
