/*
 * Loads a drawing's DrawData in the background and hands it to a listener. doInBackground checks
 * the memory cache by url, then the disk cache by a key built from url and bmpCache, then
 * downloads. Each lower tier's result is copied into the tiers above it. onPostExecute runs on the
 * main thread and calls the listener only if it has not been garbage-collected, since the task
 * holds it weakly.
 */
package com.zaltebex.drawstory.tasks;

import android.os.AsyncTask;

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

public class DrawDataAsyncTask extends AsyncTask<Void, Void, DrawData> {

  private int bmpCache;
  private String url;
  private WeakReference<DrawDataAsyncTaskListener> listenerWeakReference;

  public DrawDataAsyncTask(String pUrl, int pBmpCache, DrawDataAsyncTaskListener listener) {
    this.url = pUrl;
    this.bmpCache = pBmpCache;
    listenerWeakReference = new WeakReference<>(listener);
  }

  @Override protected DrawData doInBackground(Void... params) {

    // The disk cache is keyed by url plus bmpCache, but the memory cache uses url alone, so one
    // memory entry serves every cache variant of a drawing.
    String drawingKey = StringUtils.drawingKey(url, bmpCache);

    DrawData drawData = DrawDataMemCache.getInstance().checkCache(url);
    if (drawData == null) {

      drawData = DrawDataDiskCache.getInstance().cachedDrawData(drawingKey);

      if (drawData != null) {
        DrawDataMemCache.getInstance().add(url, drawData);
      }
      else {
        drawData = downloadDrawData(url);
        if (drawData != null) {
          DrawDataDiskCache.getInstance().cacheDrawData(drawingKey, drawData);
          DrawDataMemCache.getInstance().add(url, drawData);
        }
      }
    }
    return drawData;
  }

  protected DrawData downloadDrawData(String urlString) {

    DrawData drawData = null;
    Response response = null;
    try {

      OkHttpClient client = new OkHttpClient();
      Request request = new Request.Builder().url(urlString).build();
      response = client.newCall(request).execute();

      if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);

      // A missing header makes parseInt throw NumberFormatException, an IllegalArgumentException.
      // The catch below handles it and null is returned, as in ImageAsyncTask.
      int dataLength = Integer.parseInt(response.headers().get("content-length"));

      InputStream is = response.body().byteStream();
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();

      // The read buffer is the Content-Length clamped to 1..8192 bytes: 500 gives 500, 100000
      // gives 8192, and 0 or a negative value gives 1. The loop reads until -1, so this sets only
      // the chunk size, not the total.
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
      // Closing the response releases its connection whether reading succeeded or threw.
      if (response != null) response.close();
    }

    return drawData;
  }

  @Override
  protected void onPostExecute(DrawData drawData) {
    DrawDataAsyncTaskListener listener = listenerWeakReference.get();
    if (listener != null) {
      listener.drawDataAsyncTaskOnComplete(drawData, url, bmpCache);
    }
  }

  /**
   * Listener interface for the DrawDataAsyncTask
   */
  public interface DrawDataAsyncTaskListener {

    void drawDataAsyncTaskOnComplete(DrawData drawData, String url, int cache);
  }
}
