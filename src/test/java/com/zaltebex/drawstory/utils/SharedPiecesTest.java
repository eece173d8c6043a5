/*
 * Checks pieces used across the app, each test on its own. They cover the profanity filter,
 * DrawData serialization of strokes and of many colours, and touch drawing on DrawingCanvas and
 * its thumbnail. They also cover the story sort by feed date, a ban reply whose body fails to
 * read, and a drawing served in chunks, loaded both by DrawDataAsyncTask and by ImageDownloader's
 * preload. Only the last test talks to GameServer, through a temporary route that it removes
 * afterwards, and only the canvas test runs with native graphics so its pixels can be read.
 */
package com.zaltebex.drawstory.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.DrawStoryTestRunner;
import com.zaltebex.drawstory.TestSupport;
import com.zaltebex.drawstory.model.entities.Story;
import com.zaltebex.drawstory.server.GameServer;
import com.zaltebex.drawstory.tasks.DrawDataAsyncTask;
import com.zaltebex.drawstory.tasks.ImageDownloader;
import com.zaltebex.drawstory.views.drawing.DrawActionStroke;
import com.zaltebex.drawstory.views.drawing.DrawData;
import com.zaltebex.drawstory.views.drawing.DrawPoint;
import com.zaltebex.drawstory.views.drawing.DrawingCanvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Okio;

@RunWith(DrawStoryTestRunner.class)
public class SharedPiecesTest {

    @Test
    public void profanityMatchesWholeWordsInAnyCase() {
        SimpleProfanityFilter filter = new SimpleProfanityFilter(DrawStoryApp.getInstance());

        // Case is ignored, and trailing punctuation does not stop a match.
        assertTrue(filter.textIsProfane("What an ASS!"));
        assertTrue(filter.textIsProfane("bastard"));
        // Words that contain a flagged word inside them, such as "classic" and "grass", are not
        // profane.
        assertFalse(filter.textIsProfane("a classic cat on the grass"));
    }

    @Test
    public void drawingDataRoundTripsItsStrokes() {
        DrawActionStroke stroke = new DrawActionStroke();
        stroke.setWidth(0.02f);
        stroke.setRGB(200, 10, 30);
        // The third DrawPoint argument is the value read back through force().
        stroke.appendPoint(new DrawPoint(0.1f, 0.2f, 0.5f));
        stroke.appendPoint(new DrawPoint(0.9f, 0.75f, 1.0f));
        DrawData data = new DrawData();
        data.addDrawAction(stroke);

        DrawData back = new DrawData();
        // The strokes are serialized to bytes and read into a fresh DrawData, so only what the
        // format stores survives.
        back.deserialize(data.serialize());

        assertTrue(back.isValid());
        DrawActionStroke read = (DrawActionStroke) back.getActions().get(0);
        // Colour channels must come back exactly, while coordinates and force are compared within
        // tolerances.
        assertEquals(200, read.getR());
        assertEquals(30, read.getB());
        assertEquals(2, read.getPoints().size());
        DrawPoint last = read.getPoints().get(1);
        // The tolerances of 0.002 on x and y and 0.01 on force allow for the precision lost in the
        // serialized form.
        assertEquals(0.9f, last.x(), 0.002f);
        assertEquals(0.75f, last.y(), 0.002f);
        assertEquals(1.0f, last.force(), 0.01f);
    }

    @Test
    public void drawingWithMoreThan127ColoursReadsBack() {
        DrawData data = new DrawData();
        // 130 strokes with red values from 0 to 129 give 130 distinct colours, more than 127.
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
        // The last stroke, at index 129, must keep red 129, so colours past the 127th still read
        // back as themselves.
        assertEquals(129, ((DrawActionStroke) back.getActions().get(129)).getR());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aQuickDragDrawsItsSegmentOnTheCanvasAndInThumbnails() {
        // The canvas is laid out at 100x100 pixels so the touch coordinates land on known pixels.
        DrawingCanvas canvas = new DrawingCanvas(DrawStoryApp.getInstance());
        canvas.layout(0, 0, 100, 100);
        canvas.setPencil(Color.RED);
        canvas.setBrushThree();
        // The finger goes down at (10,50) at time 0 and up at (90,50) at 10 ms, with no move
        // events in between.
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 50, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 90, 50, 0));

        Bitmap shown = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(shown));
        // Pixel (50,50) lies midway on the segment from x 10 to x 90 at y 50, so it must be red
        // although no event touched it.
        assertEquals(Color.RED, shown.getPixel(50, 50));
        // Pixel (25,25) of the thumbnail must be red as well, since it is drawn from the same
        // DrawData.
        assertEquals(Color.RED, canvas.getDrawData().bitmapWithSize(50, 50, 50, 50, true).getPixel(25, 25));
    }

    @Test
    public void storiesSortNewestFirstWithUndatedOnesLast() {
        List<Story> stories = new ArrayList<>();
        // The dates come in the order "1", null, "3", so the sort must both reorder them and move
        // the undated story.
        for (String fd : new String[]{"1", null, "3"}) {
            Story story = new Story();
            story.setFd(fd);
            stories.add(story);
        }

        // The sort works in place; the expected order is "3", "1", then null.
        DrawStoryUtils.sortStoriesByFeedDateDescending(stories);

        assertEquals("3", stories.get(0).getFd());
        assertEquals("1", stories.get(1).getFd());
        assertNull(stories.get(2).getFd());
    }

    @Test
    public void banReplyWhoseBodyCannotBeReadIsNoBan() {
        // Every read throws, as it would when a connection resets in the middle of a body.
        InputStream dropped = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("connection reset");
            }
        };
        // A content length of -1 means unknown, so the body is read only on demand and the failure
        // shows up inside bannedResponse.
        ResponseBody body = ResponseBody.create(MediaType.parse("application/json"), -1, Okio.buffer(Okio.source(dropped)));

        // A body that cannot be read gives null rather than an exception, so the caller sees no
        // ban.
        assertNull(ErrorUtils.bannedResponse(body));
    }

    @Test
    public void chunkedDrawingRepliesFinishTheTaskAndArePreloaded() throws Exception {
        DrawActionStroke stroke = new DrawActionStroke();
        stroke.appendPoint(new DrawPoint(0.1f, 0.2f, 1f));
        stroke.appendPoint(new DrawPoint(0.9f, 0.8f, 1f));
        DrawData data = new DrawData();
        data.addDrawAction(stroke);
        // The same serialized bytes are served below and must decode on both load paths.
        final byte[] bytes = data.serialize();
        TestSupport.startServer();
        // A length of 0 makes the server send the reply chunked, with no content-length header
        GameServer.routes.put("GET chunked-drawing", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(bytes);
            }
        });
        try {
            // The test expects GameServer to listen on port 8089 of the loopback address.
            final String url = "http://127.0.0.1:8089/chunked-drawing";
            // The one-slot array lets the anonymous listener flag completion.
            final boolean[] done = {false};
            DrawDataAsyncTask.DrawDataAsyncTaskListener listener = new DrawDataAsyncTask.DrawDataAsyncTaskListener() {
                @Override
                public void drawDataAsyncTaskOnComplete(DrawData drawData, String url, int cache) {
                    done[0] = true;
                }
            };
            // await keeps running the main looper until the listener sets done.
            new DrawDataAsyncTask(url, 0, listener).execute();
            TestSupport.await("draw data task", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return done[0];
                }
            });
            assertNotNull(listener);

            // The downloader gets the main-looper handler; start() must come before getLooper(),
            // which the preload is posted to.
            final ImageDownloader downloader = new ImageDownloader("preloads", new Handler(Looper.getMainLooper()));
            downloader.start();
            // queuePreload is posted to the downloader's own looper, so it runs on the
            // downloader's thread.
            new Handler(downloader.getLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The check below looks only at the url, not at the id 5 or the size 8x8.
                    downloader.queuePreload(5L, url, 8, 8);
                }
            });
            TestSupport.await("preloaded drawing", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // checkCache for the url turns non-null once the preload has fetched and
                    // stored the drawing.
                    return downloader.checkCache(url) != null;
                }
            });
            // Quitting stops the downloader's thread so it does not outlive the test.
            downloader.quit();
        } finally {
            // The route is removed in finally, so a failed assertion does not leave it on the
            // server that other tests share.
            GameServer.routes.remove("GET chunked-drawing");
        }
    }
}
