/*
 * Stores one stroke as a list of DrawPoints with a base width and an RGB colour, and renders it
 * onto a Canvas scaled by sx and sy. Rendering follows one of three paths. A single point becomes
 * a filled circle; several points become one round-joined path. When applyForce is set, each
 * segment is drawn on its own with a width scaled by the force of its starting point. getPoints
 * returns the list field itself, so callers share it with the stroke.
 */
package com.zaltebex.drawstory.views.drawing;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;

public class DrawActionStroke extends DrawAction
{
    /**
     * Assigned only in the constructor and then only appended to.
     */
    ArrayList<DrawPoint> points;
    private float width;

    /**
     * The colour channels go to Color.rgb. They start at 0, so the stroke is black until setRGB is
     * called.
     */
    private int r;
    private int g;
    private int b;

    public DrawActionStroke()
    {
        super(DrawActionType.DRAW_ACTION_STROKE_TYPE);
        points = new ArrayList<DrawPoint>();
    }

    public void appendPoint(DrawPoint drawPoint)
    {
        points.add(drawPoint);
    }

    @Override
    public void drawActionToCanvas(Canvas canvas, float sx, float sy, boolean applyForce)
    {
        // Scale only, with no translation, so the origin stays fixed.
        Matrix transform = new Matrix();
        transform.postScale(sx, sy);

        int color = Color.rgb(r, g, b);
        // Width scales by sx alone. For example, width 4 with sx=2 and sy=3 gives an 8px stroke.
        float w = width * sx;

        Path drawPath = new Path();

        Paint drawPaint = new Paint();
        drawPaint.setColor(color);
        drawPaint.setAntiAlias(true);

        // A stroke of one point takes the else branch, which draws only a dot at that point.
        if (points.size() > 1)
        {
            drawPaint.setStrokeWidth(w);
            drawPaint.setStyle(Paint.Style.STROKE);
            drawPaint.setStrokeJoin(Paint.Join.ROUND);
            drawPaint.setStrokeCap(Paint.Cap.ROUND);

            // Force mode draws segment by segment, because a single Paint width cannot vary along
            // one path.
            if (applyForce == true)
            {
                DrawPoint p = points.get(0);
                float[] pts = transformedPoint(p, transform, sx, sy);

                drawPath.moveTo(pts[0], pts[1]);

                // Each segment is drawn separately so its width can follow the point's force
                for (int i = 1; i < points.size(); i++)
                {
                    // The segment from point i-1 to point i uses the force of point i-1, so the
                    // last point's force is never used. For example, width 4, sx 2 and force 0.5
                    // give a 4px segment.
                    DrawPoint point = points.get(i - 1);
                    w = width * sx * point.force();
                    drawPaint.setStrokeWidth(w);

                    pts = transformedPoint(point, transform, sx, sy);

                    // Each segment gets a fresh path, so each drawPath call uses only the width
                    // set just before it.
                    drawPath = new Path();
                    drawPath.moveTo(pts[0], pts[1]);

                    DrawPoint point1 = points.get(i);
                    pts = transformedPoint(point1, transform, sx, sy);
                    drawPath.lineTo(pts[0], pts[1]);

                    canvas.drawPath(drawPath, drawPaint);
                }
            }
            else
            {
                DrawPoint p = points.get(0);
                float[] pts = transformedPoint(p, transform, sx, sy);
                drawPath.moveTo(pts[0], pts[1]);

                // The loop starts again at the first point, so the first lineTo goes to the spot
                // where moveTo already placed the path.
                for (DrawPoint point : points)
                {
                    pts = transformedPoint(point, transform, sx, sy);
                    drawPath.lineTo(pts[0], pts[1]);
                }

                canvas.drawPath(drawPath, drawPaint);
            }
        }
        else
        {
            // This branch reads point 0, so a stroke must contain at least one appended point
            // before it is drawn.
            DrawPoint point = points.get(0);
            float[] pts = transformedPoint(point, transform, sx, sy);
            drawPath.moveTo(pts[0], pts[1]);

            // The radius is half the scaled width, so the dot's diameter matches a line's width.
            // The Paint keeps its default FILL style here.
            float radius = w * .5f;
            drawPath.addCircle(pts[0], pts[1], radius, Path.Direction.CCW);
            canvas.drawPath(drawPath, drawPaint);
        }
    }

    // TODO See about returning a PointF instead
    private float[] transformedPoint(DrawPoint point, Matrix transform, float sx, float sy)
    {
        // Each call returns a new two-element array of x then y.
        float[] points = new float[2];

        points[0] = point.x();
        points[1] = point.y();

        // Points are scaled by both factors. For example, sx=sy=2 maps (10,5) to (20,10), and
        // sx=sy=0.5 maps it to (5,2.5).
        transform.mapPoints(points);

        return points;
    }

    /**
     * Getters and Setters
     */

    public ArrayList<DrawPoint> getPoints()
    {
        return points;
    }

    public void setWidth(float width)
    {
        this.width = width;
    }

    public float getWidth()
    {
        return width;
    }

    /**
     * No range check; the values are stored as given.
     */
    public void setRGB(int r, int g, int b)
    {
        this.r = r;
        this.g = g;
        this.b = b;
    }

    public int getR()
    {
        return r;
    }

    public int getG()
    {
        return g;
    }

    public int getB()
    {
        return b;
    }
}
