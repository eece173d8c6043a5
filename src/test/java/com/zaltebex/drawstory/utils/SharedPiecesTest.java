package com.zaltebex.drawstory.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.DrawStoryTestRunner;
import com.zaltebex.drawstory.views.drawing.DrawActionStroke;
import com.zaltebex.drawstory.views.drawing.DrawData;
import com.zaltebex.drawstory.views.drawing.DrawPoint;
import com.zaltebex.drawstory.views.drawing.DrawingCanvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(DrawStoryTestRunner.class)
public class SharedPiecesTest {

    @Test
    public void profanityMatchesWholeWordsInAnyCase() {
        SimpleProfanityFilter filter = new SimpleProfanityFilter(DrawStoryApp.getInstance());

        assertTrue(filter.textIsProfane("What an ASS!"));
        assertTrue(filter.textIsProfane("bastard"));
        assertFalse(filter.textIsProfane("a classic cat on the grass"));
    }

    @Test
    public void drawingDataRoundTripsItsStrokes() {
        DrawActionStroke stroke = new DrawActionStroke();
        stroke.setWidth(0.02f);
        stroke.setRGB(200, 10, 30);
        stroke.appendPoint(new DrawPoint(0.1f, 0.2f, 0.5f));
        stroke.appendPoint(new DrawPoint(0.9f, 0.75f, 1.0f));
        DrawData data = new DrawData();
        data.addDrawAction(stroke);

        DrawData back = new DrawData();
        back.deserialize(data.serialize());

        assertTrue(back.isValid());
        DrawActionStroke read = (DrawActionStroke) back.getActions().get(0);
        assertEquals(200, read.getR());
        assertEquals(30, read.getB());
        assertEquals(2, read.getPoints().size());
        DrawPoint last = read.getPoints().get(1);
        assertEquals(0.9f, last.x(), 0.002f);
        assertEquals(0.75f, last.y(), 0.002f);
        assertEquals(1.0f, last.force(), 0.01f);
    }

    @Test
    public void drawingWithMoreThan127ColoursReadsBack() {
        DrawData data = new DrawData();
        for (int i = 0; i < 130; i++) {
            DrawActionStroke stroke = new DrawActionStroke();
            stroke.setWidth(0.02f);
            stroke.setRGB(i, 0, 0);
            stroke.appendPoint(new DrawPoint(0.5f, 0.5f, 1f));
            data.addDrawAction(stroke);
        }

        DrawData back = new DrawData();
        back.deserialize(data.serialize());

        assertTrue(back.isValid());
        assertEquals(129, ((DrawActionStroke) back.getActions().get(129)).getR());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aQuickDragDrawsItsSegmentOnTheCanvasAndInThumbnails() {
        DrawingCanvas canvas = new DrawingCanvas(DrawStoryApp.getInstance());
        canvas.layout(0, 0, 100, 100);
        canvas.setPencil(Color.RED);
        canvas.setBrushThree();
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 50, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 90, 50, 0));

        Bitmap shown = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(shown));
        assertEquals(Color.RED, shown.getPixel(50, 50));
        assertEquals(Color.RED, canvas.getDrawData().bitmapWithSize(50, 50, 50, 50, true).getPixel(25, 25));
    }
}
