/*
 * Keeps bitmaps on disk as PNG files through a DiskLruCache in the "bitmaps" cache directory,
 * bounded to 10 MB, one file per entry. Every public method passes the key through
 * CacheUtils.transformUrlForDiskCacheKey, so reads and writes for the same URL meet on the same
 * entry. Read errors are printed and turned into false or null, and write errors discard the
 * entry. One shared instance opens the cache when the class loads.
 */
package com.zaltebex.drawstory.model.drawings;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jakewharton.disklrucache.DiskLruCache;
import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.utils.CacheUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapDiskCache {

    private DiskLruCache mDiskCache;
    private Bitmap.CompressFormat mCompressFormat;
    private int mCompressQuality;
    private static final int APP_VERSION = 1;
    /**
     * Each entry holds one stream, which is why reads and writes always use index 0.
     */
    private static final int VALUE_COUNT = 1;
    private static final int IO_BUFFER_SIZE = 8 * 1024;
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes; past that DiskLruCache removes least recently used
     * entries.
     */
    private static final int DISK_CACHE_SIZE = 1024 * 1024 * 10;

    private static BitmapDiskCache instance = new BitmapDiskCache();

    public static BitmapDiskCache getInstance() {
        return instance;
    }


    public BitmapDiskCache() {

        try {
            mDiskCache = DiskLruCache.open(CacheUtils.getDiskCacheDir(DrawStoryApp.getInstance().getApplicationContext(), "bitmaps"), APP_VERSION, VALUE_COUNT, DISK_CACHE_SIZE);
            mCompressFormat = Bitmap.CompressFormat.PNG;
            // PNG is lossless, so Bitmap.compress ignores this quality value.
            mCompressQuality = 70;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean containsKey(String key) {

        boolean contained = false;
        DiskLruCache.Snapshot snapshot = null;
        try {
            // The snapshot is opened only to test for the entry and is closed in finally so its
            // stream is released.
            snapshot = mDiskCache.get(CacheUtils.transformUrlForDiskCacheKey(key));
            contained = snapshot != null;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }

        return contained;
    }

    public Bitmap cachedBitmap(String key) {

        Bitmap bitmap = null;
        DiskLruCache.Snapshot snapshot = null;
        try {

            snapshot = mDiskCache.get(CacheUtils.transformUrlForDiskCacheKey(key));
            if (snapshot == null) {
                return null;
            }

            InputStream fis = snapshot.getInputStream(0);
            if (fis != null) {
                BufferedInputStream buf = new BufferedInputStream(fis, IO_BUFFER_SIZE);
                // decodeStream returns null when the stored bytes do not decode, which this method
                // passes on as no bitmap.
                bitmap = BitmapFactory.decodeStream(buf);
            }

        } catch (final IOException e) {
            e.printStackTrace();

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }

        return bitmap;
    }

    public void cacheBitmap(String key, Bitmap data) {

        DiskLruCache.Editor editor = null;
        try {

            editor = mDiskCache.edit(CacheUtils.transformUrlForDiskCacheKey(key));
            // edit gives null while another edit of the same key is open; the write is then
            // skipped without notice.
            if (editor == null) {
                return;
            }
            // If compression fails the edit is aborted, so no partial entry becomes readable.
            if (writeBitmapToFile(data, editor)) {
                mDiskCache.flush();
                editor.commit();
            } else {
                editor.abort();
            }

        } catch (IOException e) {
            // After an I/O error the edit is aborted to discard the half-written file; an error
            // while aborting is ignored.
            try {
                if (editor != null) {
                    editor.abort();
                }
            } catch (IOException ignored) {
            }
        }
    }

    public void clear() {
        try {
            // Removes every file in the cache directory and closes the cache, so an empty one is
            // opened in the same folder for later reads and writes.
            mDiskCache.delete();
            mDiskCache = DiskLruCache.open(mDiskCache.getDirectory(), APP_VERSION, VALUE_COUNT, DISK_CACHE_SIZE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean writeBitmapToFile(Bitmap bitmap, DiskLruCache.Editor editor) throws IOException, FileNotFoundException {
        OutputStream out = null;
        try {
            // The stream is closed in finally even if compress throws, so the file is complete
            // before the caller commits.
            out = new BufferedOutputStream(editor.newOutputStream(0), IO_BUFFER_SIZE);
            return bitmap.compress(mCompressFormat, mCompressQuality, out);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    public File getCacheFolder() {
        return mDiskCache.getDirectory();
    }

}
