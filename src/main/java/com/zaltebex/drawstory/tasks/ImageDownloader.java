/*
 * Runs image downloads on its own background looper. Each URL points to serialized drawing data,
 * which is fetched over HTTP, decoded into a DrawData and rendered as a bitmap, then kept in an
 * LRU cache keyed by URL. queueThumbnail stores a token-to-URL entry in requestMap and posts a
 * download message. The worker fills the cache if needed and posts the bitmap to the response
 * handler, where the listener gets it only if the token still maps to that URL. queuePreload only
 * warms the cache and never notifies. The thread must be started and its looper prepared before
 * anything is queued, because mHandler is created in onLooperPrepared.
 */
package com.zaltebex.drawstory.tasks;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.LruCache;

import com.zaltebex.drawstory.views.drawing.DrawData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ImageDownloader extends HandlerThread {

    /**
     * LruCache counts entries here, not bytes, since sizeOf is not overridden, so it holds up to
     * 400 bitmaps.
     */
    private static final int CACHE_SIZE = 400;
    private static final int MESSAGE_DOWNLOAD = 0;
    private static final int MESSAGE_PRELOAD = 1;

    Handler mHandler;
    Listener mListener;
    /**
     * Synchronized because callers write it, this thread reads it, and the response handler's
     * thread reads and removes from it.
     */
    Map<Long, String> requestMap = Collections.synchronizedMap(new HashMap<Long, String>());
    Handler mResponseHandler;
    LruCache<String, Bitmap> mCache;

    public interface Listener {
        void onThumbnailDownloaded(Long token, Bitmap thumbnail);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public ImageDownloader(String name, Handler responseHandler) {
        super(name);
        mResponseHandler = responseHandler;
        mCache = new LruCache<>(CACHE_SIZE);
    }

    @Override
    protected void onLooperPrepared() {
        // The no-argument Handler binds to the looper of the thread that creates it, which here is
        // this thread's own looper.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MESSAGE_DOWNLOAD) {
                    MessagePayload payload = (MessagePayload) msg.obj;
                    handleRequest(payload.getToken(), payload.getImageWidth(), payload.getImageHeight());
                } else if (msg.what == MESSAGE_PRELOAD) {
                    MessagePayload payload = (MessagePayload) msg.obj;
                    // A preload carries its own URL; its token need not be queued in requestMap.
                    preload(payload.getUrl(), payload.getImageWidth(), payload.getImageHeight());
                }
            }
        };
    }

    /**
     * The map entry is written before the message is sent, so the worker finds it unless
     * clearQueue runs in between. Calling again with the same token replaces its URL.
     */
    public void queueThumbnail(Long token, String url, int pixelWidth, int pixelHeight) {

        requestMap.put(token, url);

        MessagePayload message = new MessagePayload(token, url, pixelWidth, pixelHeight);
        mHandler.obtainMessage(MESSAGE_DOWNLOAD, message).sendToTarget();

    }

    /**
     * Checked on the caller's thread to avoid posting when the bitmap is already cached. The
     * worker checks the cache again before downloading.
     */
    public void queuePreload(Long token, String url, int pixelWidth, int pixelHeight) {

        Bitmap bitmap = mCache.get(url);
        if (bitmap == null) {
            MessagePayload message = new MessagePayload(token, url, pixelWidth, pixelHeight);
            mHandler.obtainMessage(MESSAGE_PRELOAD, message).sendToTarget();
        }

    }

    public Bitmap checkCache(String url) {
        return mCache.get(url);
    }

    /**
     * Blocks this thread on the network call. A non-success status closes the response and throws
     * IOException. Otherwise the body is read fully into memory in 8 KB chunks, the response is
     * closed in finally, and the bytes are deserialized into a DrawData that renders the bitmap at
     * the requested pixel size.
     */
    private Bitmap getBitmap(String url, int pixelWidth, int pixelHeight) throws IOException {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        Response response = client.newCall(request).execute();

        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Unexpected code " + response);
        }
        Headers responseHeaders = response.headers();
        for (int i = 0, size = responseHeaders.size(); i < size; i++) {
            System.out.println(responseHeaders.name(i) + ": " + responseHeaders.value(i));
        }

        InputStream is = response.body().byteStream();

        int nRead;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] data = new byte[8192];
        try {
            while ((nRead = is.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, nRead);
            }
        } finally {
            response.close();
        }
        buffer.flush();
        byte[] bytes = buffer.toByteArray();

        DrawData drawData = new DrawData();
        drawData.deserialize(bytes);

        return drawData.bitmapWithSize(pixelWidth, pixelHeight, pixelWidth, pixelHeight, true);
    }

    /**
     * Resolves the URL through requestMap, so it does nothing once the token's entry has been
     * removed or cleared.
     */
    private void preload(Long token, int pixelWidth, int pixelHeight) {
        final String url = requestMap.get(token);
        preload(url, pixelWidth, pixelHeight);
    }

    /**
     * Download failures are logged and swallowed, leaving the cache without that URL, so a later
     * request tries again.
     */
    private void preload(String url, int pixelWidth, int pixelHeight) {

        if (url == null) return;

        Bitmap bitmap = mCache.get(url);
        if (bitmap == null) {

            bitmap = null;
            try {
                bitmap = getBitmap(url, pixelWidth, pixelHeight);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (bitmap != null) mCache.put(url, bitmap);
        }

    }

    /**
     * The cache key is the URL alone, so a bitmap already cached for it is delivered whatever size
     * is now requested.
     */
    private void handleRequest(final Long token, int pixelWidth, int pixelHeight) {

        final String url = requestMap.get(token);
        if (url == null) return;

        if (mCache.get(url) == null) {
            preload(token, pixelWidth, pixelHeight);
        }

        // Read again after preloading. It is null when the download failed, and the listener then
        // gets a null bitmap.
        final Bitmap bitmap = mCache.get(url);
        mResponseHandler.post(new Runnable() {
            @Override
            public void run() {
                // Skip if the token was re-queued or cleared meanwhile
                if (requestMap.get(token) != url) {
                    return;
                }
                // After this removal, a later message for the token finds no URL and returns
                // early, unless the token was queued again.
                requestMap.remove(token);
                // mListener must be set before any result arrives. It is called on the response
                // handler's thread.
                mListener.onThumbnailDownloaded(token, bitmap);
            }
        });

    }

    /**
     * Only pending download messages are dropped, and queued preloads still run. A download
     * already running finishes, but with its entry gone it is not delivered.
     */
    public void clearQueue() {
        mHandler.removeMessages(MESSAGE_DOWNLOAD);
        requestMap.clear();
    }

    public class MessagePayload {
        private long token;
        private String url;
        private int imageWidth;
        private int imageHeight;

        /**
         * The token is unboxed to long, so a null token throws NullPointerException here.
         */
        public MessagePayload(Long token, String url, int imageWidth, int imageHeight) {
            this.token = token;
            this.url = url;
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
        }

        public long getToken() {
            return token;
        }

        public String getUrl() {
            return url;
        }

        public int getImageWidth() {
            return imageWidth;
        }

        public int getImageHeight() {
            return imageHeight;
        }
    }

}
