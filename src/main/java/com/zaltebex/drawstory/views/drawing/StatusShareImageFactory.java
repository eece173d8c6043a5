/*
 * Composes a 600×600 share image for a feed item: a white background, the status text centred
 * horizontally with its baseline at y = 300, and the item's drawing on top at the top-left corner.
 * generateBitmap() sets up the canvas and paints, then render() draws the text and looks up the
 * drawing in BitmapMemCache by its full URL. On a cache hit it finishes at once; otherwise a
 * ShareImageAsyncTask fetches the drawing and onComplete() finishes later. The callback receives
 * the composed bitmap, or onImageError() when the drawing is null. The canvas, paints and callback
 * are instance fields shared between the call and the later completion.
 */
package com.zaltebex.drawstory.views.drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;

import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.archive.feed.FeedItem;
import com.zaltebex.drawstory.model.drawings.BitmapMemCache;
import com.zaltebex.drawstory.model.prefs.SharedPrefsManager;
import com.zaltebex.drawstory.tasks.ImageAsyncTaskParams;
import com.zaltebex.drawstory.tasks.ShareImageAsyncTask;
import com.zaltebex.drawstory.views.components.DrawStoryTypefaces;

public class StatusShareImageFactory implements ShareImageAsyncTask.ShareImageAsyncTaskListener {

    public interface StatusImageFactoryCallback {
        void onImageReady(Bitmap image);
        void onImageError();
    }

    /**
     * Size of the output bitmap; the 280×280 drawing size is used only as the size requested from
     * the fetch task.
     */
    private final int IMAGE_WIDTH = 600;
    private final int IMAGE_HEIGHT = 600;
    private final int DRAWING_WIDTH = 280;
    private final int DRAWING_HEIGHT = 280;

    private StatusImageFactoryCallback callback;

    private Bitmap canvasBitmap;
    private Canvas canvas;
    private Paint bitmapPaint;
    private Paint textPaint;

    public StatusShareImageFactory() {

    }

    public void generateBitmap(FeedItem feedItem, StatusImageFactoryCallback callback){
        this.callback = callback;
        initCanvas();
        render(feedItem);
    }

    private void initCanvas(){
        bitmapPaint = new Paint();
        bitmapPaint.setColor(Color.WHITE);
        bitmapPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setTextSize(40.0f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);
        Typeface tf = DrawStoryTypefaces.getBoldTypeface(DrawStoryApp.getInstance().getApplicationContext());
        textPaint.setTypeface(tf);

        canvasBitmap = Bitmap.createBitmap(IMAGE_WIDTH, IMAGE_HEIGHT, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(canvasBitmap);
        canvas.drawRect(new Rect(0, 0, IMAGE_WIDTH, IMAGE_HEIGHT), bitmapPaint);
    }

    private void render(FeedItem feedItem){

        String status = feedItem.getStatus();
        renderStatus(status);

        // get drawing
        Context ctx = DrawStoryApp.getInstance().getApplicationContext();
        String imagesBaseURL = new SharedPrefsManager().imagesBaseURLFromConf(ctx);
        // The drawing URL is the configured images base URL followed by the item's URI, and the
        // same string is the memory-cache key.
        String imageURL = imagesBaseURL+feedItem.getUri();

        Bitmap b = BitmapMemCache.getInstance().cachedBitmap(imageURL, Constants.STATUS_SHARE_IMAGE);
        if (b != null){
            renderImage(b);
        } else {
            // The sequence number is handed to the task, and onComplete() ignores the value it
            // gets back.
            final int seq = 0;
            ImageAsyncTaskParams taskParams = new ImageAsyncTaskParams(imageURL, Constants.STATUS_SHARE_IMAGE, DRAWING_WIDTH, DRAWING_HEIGHT, 0, 0);
            ShareImageAsyncTask shareImageAsyncTask = new ShareImageAsyncTask(seq, this);
            shareImageAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, taskParams);
        }

    }

    @Override
    public void onComplete(int seq, Bitmap bitmap) {
        renderImage(bitmap);
    }

    private void renderStatus(String status){

        Point center = new Point(IMAGE_WIDTH / 2, 300);
        canvas.save();
        canvas.drawText(status, center.x, center.y, textPaint);
        canvas.restore();
    }

    /**
     * The drawing is drawn after the text, so it covers the text where they overlap; the callback
     * then receives the shared canvasBitmap itself. A null bitmap from the fetch task reports an
     * error instead.
     */
    private void renderImage(Bitmap bitmap){
        if (bitmap != null) {
            Point center = new Point(0, 0);
            canvas.save();
            canvas.drawBitmap(bitmap, center.x, center.y, bitmapPaint);
            canvas.restore();
            callback.onImageReady(canvasBitmap);
        } else {
            callback.onImageError();
        }
    }

}
