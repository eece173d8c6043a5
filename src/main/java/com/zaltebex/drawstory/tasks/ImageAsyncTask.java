/*
 * Produces the bitmap for one ImageView in the background. doInBackground first tries the bitmap
 * disk cache. On a miss it finds DrawData in the memory cache, the disk cache or over the network,
 * renders it at the requested size, and rounds it if asked. Each new bitmap goes into both bitmap
 * caches. onPostExecute shows the result only while the view still points to this task through its
 * ImageAsyncTaskDrawable, which ImageAsyncTaskHelper sets up.
 */
package com.zaltebex.drawstory.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.model.drawings.BitmapDiskCache;
import com.zaltebex.drawstory.model.drawings.BitmapMemCache;
import com.zaltebex.drawstory.model.drawings.DrawDataDiskCache;
import com.zaltebex.drawstory.model.drawings.DrawDataMemCache;
import com.zaltebex.drawstory.utils.StringUtils;
import com.zaltebex.drawstory.views.drawing.DrawData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ImageAsyncTask extends AsyncTask<ImageAsyncTaskParams, Void, Bitmap> {

  /**
   * The reference is weak so that a pending task does not keep a detached view, and its activity,
   * in memory.
   */
  private final WeakReference<ImageView> imageViewWeakReference;
  private long startExecutionTime;
  private String url;

  public ImageAsyncTask(ImageView imageView) {
    imageViewWeakReference = new WeakReference<ImageView>(imageView);
  }

  @Override
  protected Bitmap doInBackground(ImageAsyncTaskParams... params) {

    startExecutionTime = System.nanoTime();

    ImageAsyncTaskParams param = params[0];
    // The url is set here on the background thread, so getUrl returns null until the task starts
    // running.
    url = param.getUrl();
    int bmpCache = param.getCache();
    int width = param.getWidth();
    int height = param.getHeight();
    Integer cornerRadius = param.getCornerRadius();
    Bitmap decodedBitmap = null;

    // Check bitmap disk cache to see if this bitmap was cached using cache constant
    String drawingKey = StringUtils.drawingKey(url, bmpCache);
    // A disk hit is copied into the bitmap memory cache, so the next loadImage for this url and
    // cache can set it without starting a task.
    Bitmap cachedBitmap = BitmapDiskCache.getInstance().cachedBitmap(drawingKey);
    if (cachedBitmap != null) {
      BitmapMemCache.getInstance().cacheBitmap(url, bmpCache, cachedBitmap);
      decodedBitmap = cachedBitmap;
    }
    else {
      // Check the memcache for the DrawData
      DrawData drawData = DrawDataMemCache.getInstance().checkCache(url);
      if (drawData != null) {
        decodedBitmap = decodedCachedBitmap(url, bmpCache, drawData, width, height, cornerRadius);
      }
      else {
        // Check disk cache for draw data if not in memcache
        drawData = DrawDataDiskCache.getInstance().cachedDrawData(drawingKey);
        if (drawData != null) {
          DrawDataMemCache.getInstance().add(url, drawData);
          decodedBitmap = decodedCachedBitmap(url, bmpCache, drawData, width, height, cornerRadius);
        }
        else {
          // If draw data is not cached
          // Download, decode, and cache Data
          drawData = downloadDrawData(url);
          // A failed download leaves decodedBitmap null, and onPostExecute then leaves the
          // placeholder in the view.
          if (drawData != null) {
            DrawDataDiskCache.getInstance().cacheDrawData(drawingKey, drawData);
            DrawDataMemCache.getInstance().add(url, drawData);
            decodedBitmap = decodedCachedBitmap(url, bmpCache, drawData, width, height, cornerRadius);
          }
        }
      }
    }

    return decodedBitmap;
  }

  protected DrawData downloadDrawData(String urlString) {

    DrawData drawData = null;
    Response response = null;
    try {

      OkHttpClient client = new OkHttpClient();
      Request request = new Request.Builder().url(urlString).build();
      response = client.newCall(request).execute();

      if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);

      int dataLength = Integer.parseInt(response.headers().get("content-length"));

      InputStream is = response.body().byteStream();
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();

      byte[] data = new byte[Math.max(1, Math.min(dataLength, 8192))];
      int nRead;

      while ((nRead = is.read(data, 0, data.length)) != -1) buffer.write(data, 0, nRead);

      buffer.flush();

      byte[] bytes = buffer.toByteArray();
      drawData = new DrawData();
      drawData.deserialize(bytes);
    }
    catch (IOException | IllegalArgumentException e) {
      e.printStackTrace();
    }
    finally {
      if (response != null) response.close();
    }

    return drawData;
  }

  /**
   * Any non-null bitmap is cached, including the placeholder drawn for invalid data, so later
   * loads get that placeholder straight from the cache.
   */
  protected Bitmap decodedCachedBitmap(String pUrl, int pBmpCache, DrawData drawData, int width, int height, Integer cornerRadius) {
    Bitmap bitmap = decodedDrawData(drawData, width, height, cornerRadius);
    if (bitmap != null) {
      String drawingKey = StringUtils.drawingKey(pUrl, pBmpCache);
      BitmapDiskCache.getInstance().cacheBitmap(drawingKey, bitmap);
      BitmapMemCache.getInstance().cacheBitmap(pUrl, pBmpCache, bitmap);
    }
    return bitmap;
  }

  protected Bitmap decodedDrawData(DrawData drawData, int width, int height, Integer cornerRadius) {
    DrawStoryApp app = DrawStoryApp.getInstance();

    Bitmap bmp;
    if (!drawData.isValid()) {
      bmp = BitmapFactory.decodeResource(app.getResources(), R.drawable.placeholder_bad_img_data);
    }
    else {
      bmp = drawData.bitmapWithSize(width, height, width, height, true);
    }

    // A null or non-positive radius skips rounding. The margin is always 0 here, so
    // ImageAsyncTaskParams.getMargin never affects this path.
    if (cornerRadius != null && cornerRadius > 0) {
      bmp = roundedBitmap(bmp, 0, cornerRadius);
    }

    return bmp;
  }

  /**
   * Paints the source through a clamped BitmapShader into a same-size ARGB_8888 bitmap, filling
   * only a rounded rectangle inset by margin, so the corners stay transparent. For example, a
   * 100x80 bitmap with margin 4 fills the rectangle from 4,4 to 96,76.
   */
  public static Bitmap roundedBitmap(Bitmap bitmap, int margin, int cornerRadius) {
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

    Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(output);
    RectF rect = new RectF(margin, margin, bitmap.getWidth() - margin, bitmap.getHeight() - margin);
    canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

    // When output is a separate object, the source is recycled, so callers must not use the bitmap
    // they passed in afterwards.
    if (bitmap != output) {
      bitmap.recycle();
    }
    return output;
  }

  @Override
  protected void onPostExecute(Bitmap bitmap) {

    if (isCancelled()) bitmap = null;

    if (imageViewWeakReference != null) {
      ImageView imageView = imageViewWeakReference.get();
      ImageAsyncTask imageAsyncTask = ImageAsyncTaskHelper.getImageAsyncTask(imageView);
      // This task must still be the one referenced by the view's placeholder; otherwise a view
      // rebound to a newer request would show this older result.
      if (imageView != null && bitmap != null && this == imageAsyncTask) {

        // Fades the image in from transparent over 300 ms.
        imageView.setAlpha(0f);
        imageView.setImageBitmap(bitmap);
        imageView.animate().alpha(1f).setDuration(300);
      }
    }

  }

  private void logExecutionTime() {
    long endExecutionTime = System.nanoTime();
    long elapsedTime = endExecutionTime - startExecutionTime;
    double seconds = elapsedTime / 1000000000.0;
    Log.d("***", "ImageAsyncTask executed in " + seconds + " seconds");
  }

  public String getUrl() {
    return url;
  }
}
