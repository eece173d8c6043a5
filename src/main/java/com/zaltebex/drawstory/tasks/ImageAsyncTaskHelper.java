/*
 * Chooses how an ImageView gets its image. When StringUtils.urlIsMAVX accepts the url, it uses the
 * bitmap memory cache or an ImageAsyncTask; otherwise it uses Picasso. For a running task, the
 * view's ImageAsyncTaskDrawable links view and task. This link lets taskShouldRun cancel outdated
 * work and lets ImageAsyncTask reject stale results.
 */
package com.zaltebex.drawstory.tasks;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.zaltebex.drawstory.model.drawings.BitmapMemCache;
import com.zaltebex.drawstory.utils.StringUtils;
import com.zaltebex.drawstory.views.components.RoundedTransformation;
import com.squareup.picasso.Picasso;

import java.util.concurrent.RejectedExecutionException;

public class ImageAsyncTaskHelper {

  public static void loadImage(ImageView imageView, ImageAsyncTaskParams param) {

    String url = param.getUrl();
    int cache = param.getCache();
    int width = param.getWidth();
    int height = param.getHeight();
    int margin = param.getMargin();
    Integer cornerRadius = param.getCornerRadius();

    if (StringUtils.urlIsMAVX(url)) {

      // A reused view may still await a Picasso image from its previous row
      Picasso.with(imageView.getContext()).cancelRequest(imageView);

      // Check mem cache first
      Bitmap cachedBitmap = BitmapMemCache.getInstance().cachedBitmap(url, cache);
      // A memory hit is set right away on the calling thread, with no placeholder and no fade.
      if (cachedBitmap != null) {
        imageView.setImageBitmap(cachedBitmap);
      }
      else {

        // Make sure we don't already have a download running
        if (taskShouldRun(url, imageView)) {
          ImageAsyncTask imageAsyncTask = new ImageAsyncTask(imageView);
          ImageAsyncTaskDrawable imageAsyncTaskDrawable = new ImageAsyncTaskDrawable(imageAsyncTask);
          // The placeholder must be in place before execution, because taskShouldRun and
          // onPostExecute find the task through the view's drawable.
          imageView.setImageDrawable(imageAsyncTaskDrawable);
          try {
            imageAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
          }
          catch (RejectedExecutionException e) {
            e.printStackTrace();
          }
        }

      }
    }
    else {
      // Url is not MAVX, load using Picasso
      Picasso.with(imageView.getContext()).load(url).resize(width, height).transform(new RoundedTransformation(cornerRadius, margin)).into(imageView);
    }
  }

  public static boolean taskShouldRun(String url, ImageView imageView) {
    ImageAsyncTask imageAsyncTask = getImageAsyncTask(imageView);

    if (imageAsyncTask != null) {
      String bitmapUrl = imageAsyncTask.getUrl();
      // A null url means the old task has not yet started doInBackground, so it is cancelled even
      // if it was loading this same url.
      if ((bitmapUrl == null) || (bitmapUrl != null && !bitmapUrl.equals(url))) {
        imageAsyncTask.cancel(true);
      }
      else {
        // The same URL is already being downloaded.
        return false;
      }
    }
    return true;
  }

  public static ImageAsyncTask getImageAsyncTask(ImageView imageView) {
    if (imageView != null) {
      Drawable drawable = imageView.getDrawable();
      if (drawable instanceof ImageAsyncTaskDrawable) {
        ImageAsyncTaskDrawable imageAsyncTaskDrawable = (ImageAsyncTaskDrawable)drawable;
        return imageAsyncTaskDrawable.getImageAsyncTask();
      }
    }
    return null;
  }


}
