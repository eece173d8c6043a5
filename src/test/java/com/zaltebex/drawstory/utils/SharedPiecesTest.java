package com.zaltebex.drawstory.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.DrawStoryTestRunner;
import com.zaltebex.drawstory.views.drawing.DrawActionStroke;
import com.zaltebex.drawstory.views.drawing.DrawData;
import com.zaltebex.drawstory.views.drawing.DrawPoint;

import org.junit.Test;
import org.junit.runner.RunWith;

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
}
