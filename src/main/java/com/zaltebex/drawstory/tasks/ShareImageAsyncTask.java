/*
 * Hands the finished bitmap to a listener together with the sequence number given at construction,
 * so callers running several tasks can match each result to its request.
 */
package com.zaltebex.drawstory.tasks;

import android.graphics.Bitmap;

@SuppressWarnings("WeakerAccess")
public class ShareImageAsyncTask extends ImageAsyncTask {

    public interface ShareImageAsyncTaskListener {
        void onComplete(int sequenceNumber, Bitmap bitmap);
    }

    private ShareImageAsyncTaskListener listener;
    private int sequenceNumber;

    public ShareImageAsyncTask(int sequenceNumber, ShareImageAsyncTaskListener listener) {
        super(null);
        this.sequenceNumber = sequenceNumber;
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // The listener is called without a null check, so one must be passed to the constructor.
        listener.onComplete(sequenceNumber, bitmap);
    }
}
