package com.zaltebex.drawstory.views.drawing;

/**
 * One point of a stroke: x and y as fractions of the canvas width, and pen force (0..1).
 */
public class DrawPoint {

    private final float x;
    private final float y;
    private final float force;

    public DrawPoint(float x, float y, float force) {
        this.x = x;
        this.y = y;
        this.force = force;
    }

    public float x() {
        return x;
    }

    public float y() {
        return y;
    }

    public float force() {
        return force;
    }
}
