/*
 * Transparent placeholder that an ImageView shows while its ImageAsyncTask runs; it holds the task
 * weakly so ImageAsyncTaskHelper can find the running task from the view's drawable.
 */
package com.zaltebex.drawstory.tasks;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import java.lang.ref.WeakReference;

public class ImageAsyncTaskDrawable extends ColorDrawable {
  private final WeakReference<ImageAsyncTask> imageAsyncTaskWeakReference;

  public ImageAsyncTaskDrawable(ImageAsyncTask imageAsyncTask) {
    super(Color.TRANSPARENT);
    imageAsyncTaskWeakReference = new WeakReference<ImageAsyncTask>(imageAsyncTask);
  }

  public ImageAsyncTask getImageAsyncTask() {
    return imageAsyncTaskWeakReference.get();
  }
}
