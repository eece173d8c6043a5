/*
 * Builds a 2400 by 2400 share image for a story by layering drawings onto one shared canvas. The
 * layers go in this order: white fill, a background template decoded off the main thread, then
 * each story turn, then a top template. Odd-numbered turns are drawn as wrapped text in fixed
 * boxes, and even-numbered turns as drawings taken from the memory cache or fetched by async
 * tasks. Once four drawings have come back through onComplete, the top template is drawn and the
 * callback receives the finished canvas bitmap. generateBitmap must run first, because it creates
 * the canvas, paints and coordinate tables that every later step uses.
 */
package com.zaltebex.drawstory.views.drawing;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.archive.stories.StoryComplete;
import com.zaltebex.drawstory.model.drawings.BitmapMemCache;
import com.zaltebex.drawstory.model.entities.Story;
import com.zaltebex.drawstory.model.entities.StoryTurn;
import com.zaltebex.drawstory.model.prefs.SharedPrefsManager;
import com.zaltebex.drawstory.tasks.ImageAsyncTaskParams;
import com.zaltebex.drawstory.tasks.ShareImageAsyncTask;
import com.zaltebex.drawstory.views.components.DrawStoryTypefaces;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

/**
 * Implements the async task listener so that each fetched drawing comes back through onComplete
 * with its turn's sequence number.
 */
public class StoryShareImageFactory implements ShareImageAsyncTask.ShareImageAsyncTaskListener {

    /////////////////////////////////////////////////////////////////////////////////////////
    //
    // Interfaces
    //
    /////////////////////////////////////////////////////////////////////////////////////////

    public interface StoryImageFactoryCallback {
        /**
         * Receives canvasBitmap itself, the same bitmap every rendering step has drawn into.
         */
        void onImageReady(Bitmap storyImage);
        void onImageError();
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    //
    // Members
    //
    /////////////////////////////////////////////////////////////////////////////////////////

    private Story story;

    /**
     * A 2400 by 2400 ARGB_8888 bitmap takes 2400 * 2400 * 4 = 23,040,000 bytes.
     */
    private final int IMAGE_WIDTH = 2400;
    private final int IMAGE_HEIGHT = 2400;
    /**
     * Every drawing is scaled into a 580 by 580 square, whatever its own size; this is also the
     * size requested from the async fetch.
     */
    private final int DRAWING_WIDTH = 580;
    private final int DRAWING_HEIGHT = 580;


    /**
     * These fields are reassigned by each generateBitmap call, so one instance builds one story
     * image at a time.
     */
    private StoryImageFactoryCallback callback;
    private Bitmap canvasBitmap;
    private Paint bitmapPaint;
    private TextPaint textPaint;
    private Canvas canvas;
    private List<Point> imageCoords;
    private List<Bitmap> bitmaps;
    private List<Rect> phraseCoords;

    /////////////////////////////////////////////////////////////////////////////////////////
    //
    // Public
    //
    /////////////////////////////////////////////////////////////////////////////////////////

    public void generateBitmap(final Story story, StoryImageFactoryCallback callback) {
        this.story = story;
        this.callback = callback;
        // The order matters: the canvas and coordinate tables must exist before renderBackground
        // starts the chain that draws into them.
        initCanvas();
        initCoordinates();
        renderBackground();
    }

    private void initCanvas() {
        bitmapPaint = new Paint();
        bitmapPaint.setColor(Color.WHITE);
        bitmapPaint.setStyle(Paint.Style.FILL);

        Typeface typeface = DrawStoryTypefaces.getBoldTypeface(DrawStoryApp.getInstance().getApplicationContext());
        textPaint = new TextPaint();
        textPaint.setTextSize(80);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);
        textPaint.setTypeface(typeface);

        canvasBitmap = Bitmap.createBitmap(IMAGE_WIDTH, IMAGE_HEIGHT, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(canvasBitmap);
        // Fills the whole canvas white, so any area the templates leave transparent shows white.
        canvas.drawRect(new Rect(0,0, IMAGE_WIDTH, IMAGE_HEIGHT), bitmapPaint);
    }

    private void initCoordinates() {

        // Indexed by sequence number minus one. Only the odd turns 1, 3, 5, 7 and 9 (indexes 0, 2,
        // 4, 6 and 8) have real boxes, and List.get throws for any sequence number outside 1 to 9.
        phraseCoords = new ArrayList<>();
        phraseCoords.add(rect(333,328,448,449));
        phraseCoords.add(rect(0,0,0,0));
        phraseCoords.add(rect(1633,330,429,447));
        phraseCoords.add(rect(0,0,0,0));
        phraseCoords.add(rect(975,976,449,452));
        phraseCoords.add(rect(0,0,0,0));
        phraseCoords.add(rect(329,1602,439,443));
        phraseCoords.add(rect(0,0,0,0));
        phraseCoords.add(rect(1627,1606,441,443));

        // Also indexed by sequence number minus one. The even turns 2, 4, 6 and 8 (indexes 1, 3, 5
        // and 7) hold the four drawing slots, which matches the count of four checked in
        // onComplete.
        imageCoords = new ArrayList<>();
        imageCoords.add(new Point(0,0));
        imageCoords.add(new Point(904,265));
        imageCoords.add(new Point(0,0));
        imageCoords.add(new Point(1555,906));
        imageCoords.add(new Point(0,0));
        imageCoords.add(new Point(267,906));
        imageCoords.add(new Point(0,0));
        imageCoords.add(new Point(890, 1552));
        imageCoords.add(new Point(0,0));

    }

    /**
     * Turns a width and height into right and bottom edges; rect(333,328,448,449) gives left 333,
     * top 328, right 781, bottom 777.
     */
    private Rect rect(int x, int y, int w, int h) {
        return new Rect(x,y, x + w, y + h);
    }

    private void renderBackground() {
        try {

            // Because of defer, the decode runs at subscription time on the io scheduler, while
            // observeOn delivers onNext and onCompleted on the main thread where the canvas is
            // drawn. An error during decoding reaches onError and reports onImageError, so
            // fetching never starts.
            Observable.defer(new Func0<Observable<Bitmap>>() {
                    @Override
                    public Observable<Bitmap> call() {
                        return Observable.just(BitmapFactory.decodeResource(DrawStoryApp.getInstance().getResources(), R.drawable.ds_export_template_backing));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Bitmap>() {
                    @Override
                    public void onCompleted() {
                        // Turns are fetched only after the background has been drawn, so drawings
                        // and text land on top of it.
                        fetchImages(story);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onImageError();
                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        renderBitmap(bitmap, new Rect(0,0, IMAGE_WIDTH, IMAGE_HEIGHT));
                    }
                });

        } catch (OutOfMemoryError oomEx) {
            oomEx.printStackTrace();
            callback.onImageError();
        }
    }

    private void fetchImages(Story story) {
        bitmaps = new ArrayList<>();

        Context ctx = DrawStoryApp.getInstance().getApplicationContext();
        String imagesBaseURL = new SharedPrefsManager().imagesBaseURLFromConf(ctx);

        // Odd turns are drawn right away. Even turns either complete synchronously from the cache
        // or finish later through onComplete, so drawings can arrive in any order; their fixed
        // coordinates make that order irrelevant.
        for (StoryTurn storyTurn : story.getStoryTurns()) {

            if (storyTurn.getSequenceNumber() % 2 != 0) {
                renderPhrase(storyTurn.getSequenceNumber(), storyTurn.getPhrase());
                continue;
            }

            // The drawing URL is the configured base URL with the turn's drawing path appended as
            // is; the same string is the cache key.
            String url = imagesBaseURL + storyTurn.getDrawingPath();
            Bitmap bitmap = BitmapMemCache.getInstance().cachedBitmap(url, Constants.STORY_SHARE_IMAGE);
            if (bitmap != null) {
                onComplete(storyTurn.getSequenceNumber(), bitmap);
            } else {

                ImageAsyncTaskParams params =
                        new ImageAsyncTaskParams(
                                url,
                                Constants.STORY_SHARE_IMAGE,
                                DRAWING_WIDTH,
                                DRAWING_HEIGHT,
                                0,
                                0);
                ShareImageAsyncTask task = new ShareImageAsyncTask(storyTurn.getSequenceNumber(), this);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            }
        }
    }

    @Override
    public void onComplete(int sequenceNumber, Bitmap bitmap) {
        renderImage(sequenceNumber, bitmap);
        this.bitmaps.add(bitmap);
        if (this.bitmaps.size() == 4) {
            // check if they were all fetched ok, then render, else error
            boolean good = true;
            for (Bitmap bmp : bitmaps) {
                if (bmp == null) {
                    good = false;
                    break;
                }
            }
            if (good) {
                renderArrows();
            } else {
                callback.onImageError();
            }
        }
    }

    private void renderPhrase(int seq, String phrase) {
        // Sequence number 3, for example, reads index 2, the box at (1633,330) that is 429 by 447.
        Rect rect = phraseCoords.get(seq-1);

        //wrap the text to the width of the phrase box
        int textWidth = rect.width();
        // Wraps the phrase to the box width. Since textPaint uses Align.CENTER, each line is
        // centred on the layout's x origin, which is why dx moves that origin to the box's
        // horizontal centre rather than its left edge.
        StaticLayout textLayout = new StaticLayout(phrase, textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        int textHeight = textLayout.getHeight();

        canvas.save();
        float dx = rect.left + textWidth/2;
        // Worked example for turn 1: the box is (333,328,448,449), so dx = 333 + 224 = 557. A
        // layout 190 px tall gives dy = 328 + 224 - 95 = 457, which centres the text block
        // vertically; text taller than the box spills past it.
        float dy = rect.top + rect.height()/2 - textHeight/2;
        canvas.translate(dx,  dy);
        textLayout.draw(canvas);
        // restore undoes the translate, so later drawing is again relative to the canvas origin.
        canvas.restore();
    }

    private void renderImage(int seq, Bitmap bitmap) {
        // A null bitmap from a failed fetch leaves its slot showing the background; the failure is
        // reported in onComplete.
        if (bitmap != null) {
            Point drawingCoord = this.imageCoords.get(seq - 1);
            canvas.save();
            // A null source rectangle scales the whole bitmap into the slot. For turn 2,
            // Point(904,265) gives a destination of (904,265,1484,845).
            canvas.drawBitmap(bitmap, null, new Rect(drawingCoord.x, drawingCoord.y, drawingCoord.x+DRAWING_WIDTH,drawingCoord.y+DRAWING_HEIGHT) , bitmapPaint);
            canvas.restore();
        }
    }

    /**
     * Draws the top template over all phrases and drawings. The callback is called only on
     * completion, after that template has been drawn onto the canvas.
     */
    private void renderArrows() {

        Observable.defer(new Func0<Observable<Bitmap>>() {
            @Override
            public Observable<Bitmap> call() {
                return Observable.just(BitmapFactory.decodeResource(DrawStoryApp.getInstance().getResources(), R.drawable.ds_export_template_top));
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Bitmap>() {
            @Override
            public void onCompleted() {
                callback.onImageReady(canvasBitmap);
            }

            @Override
            public void onError(Throwable e) {
                callback.onImageError();
            }

            @Override
            public void onNext(Bitmap bitmap) {
                renderBitmap(bitmap, new Rect(0,0, IMAGE_WIDTH, IMAGE_HEIGHT));
            }
        });
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    //
    // Private
    //
    /////////////////////////////////////////////////////////////////////////////////////////

    private void renderBitmap(Bitmap bitmap, Rect dest) {
        canvas.save();
        canvas.drawBitmap(bitmap, null, dest, bitmapPaint);
        canvas.restore();
    }

    /**
     * Unlike the Rx paths, this decodes the resource on the calling thread before drawing it
     * across the full canvas.
     */
    private void renderDrawable(int rID) {
        Resources res = DrawStoryApp.getInstance().getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(res, rID);
        canvas.save();
        canvas.drawBitmap(bitmap, null, new Rect(0,0, IMAGE_WIDTH, IMAGE_HEIGHT), bitmapPaint);
        canvas.restore();
    }



    /////////////////////////////////////////////////////////////////////////////////////////
    //
    // RXJava demo
    //
    /////////////////////////////////////////////////////////////////////////////////////////

    private void demoRXJava(StoryComplete storyComplete) {
        // Observable.from with no schedulers emits every turn synchronously on the calling thread.
        // Each onNext sleeps two seconds, so the caller blocks for two seconds per turn.
        Observable<StoryTurn> observable = Observable.from(storyComplete.getTurns());
        observable.subscribe(new Observer<StoryTurn>() {
            @Override
            public void onCompleted() {
                Log.d("***", "complete");

            }

            @Override
            public void onError(Throwable e) {
                Log.d("***", "error: " + e);
            }

            @Override
            public void onNext(StoryTurn storyTurns) {
                Log.d("***", "next: " + storyTurns);
                try {
                    Thread.sleep(2000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
