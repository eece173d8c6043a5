/*
 * Persists DrawData values on disk through a DiskLruCache, one serialized byte array per key,
 * shared through an eagerly created instance. Lookups and writes first pass the caller's key
 * through CacheUtils.transformUrlForDiskCacheKey, so one raw key always reaches the same entry.
 * cacheDrawData serializes through writeDrawDataToFile and then commits or aborts the edit, while
 * cachedDrawData reads the bytes back into a new DrawData. IOExceptions are printed or dropped
 * rather than thrown, so callers see false or null instead.
 */
package com.zaltebex.drawstory.model.drawings;

import com.jakewharton.disklrucache.DiskLruCache;
import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.utils.CacheUtils;
import com.zaltebex.drawstory.views.drawing.DrawData;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DrawDataDiskCache {
    /**
     * Limit of 10,485,760 bytes; past it DiskLruCache evicts the least recently used entries.
     */
    private static final int DISK_CACHE_SIZE = 1024 * 1024 * 10; // 10MB
    /**
     * DiskLruCache discards existing entries when the stored version differs from this one on
     * open.
     */
    private static final int APP_VERSION = 1;
    /**
     * Each entry holds one value, which is why streams are opened at index 0.
     */
    private static final int VALUE_COUNT = 1;
    private static final int IO_BUFFER_SIZE = 1024 * 8;

    private DiskLruCache mDiskCache;

    /**
     * Built when the class loads, so the constructor's call to DrawStoryApp.getInstance() runs at
     * that moment.
     */
    private static DrawDataDiskCache instance = new DrawDataDiskCache();

    public static DrawDataDiskCache getInstance() {
        return instance;
    }

    public DrawDataDiskCache() {

        try {
            mDiskCache = DiskLruCache.open(CacheUtils.getDiskCacheDir(DrawStoryApp.getInstance().getApplicationContext(), "drawdata"), APP_VERSION, VALUE_COUNT, DISK_CACHE_SIZE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean containsKey(String key) {
        boolean contained = false;
        DiskLruCache.Snapshot snapshot = null;
        try {
            // The snapshot holds open file streams, so it is closed in finally whether or not an
            // entry was found.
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

    public DrawData cachedDrawData(String key) {
        DrawData drawData = null;
        DiskLruCache.Snapshot snapshot = null;

        try {
            snapshot = mDiskCache.get(CacheUtils.transformUrlForDiskCacheKey(key));
            if (snapshot == null) {
                return null;
            }
            final InputStream in = snapshot.getInputStream(0);
            if (in != null) {

                byte[] bytes;
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                byte[] data;
                data = new byte[in.available()];

                int nRead;
                while ((nRead = in.read(data, 0, data.length)) != -1) {
                    buffer.write(data, 0, nRead);
                }

                buffer.flush();
                bytes = buffer.toByteArray();

                // A fresh DrawData is filled from the bytes; drawData stays null if getInputStream
                // gives null or an IOException is caught.
                DrawData inData = new DrawData();
                inData.deserialize(bytes);

                drawData = inData;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }
        return drawData;
    }

    public void cacheDrawData(String key, DrawData data) {
        DiskLruCache.Editor editor = null;
        try {
            // edit returns null while another edit of the same entry is open, and then nothing is
            // written.
            editor = mDiskCache.edit(CacheUtils.transformUrlForDiskCacheKey(key));
            if (editor == null) {
                return;
            }

            // commit publishes the written value for later reads; abort discards it and keeps any
            // earlier value for the key.
            if (writeDrawDataToFile(data, editor)) {
                mDiskCache.flush();
                editor.commit();
            } else {
                editor.abort();
            }
        } catch (IOException e) {
            // The first IOException is neither printed nor rethrown; aborting ends the edit so a
            // later edit of the key can start, and a failed abort is ignored.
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
            // delete closes the cache and removes all of its files, so an empty one is opened in
            // the same folder for later lookups and writes.
            mDiskCache.delete();
            mDiskCache = DiskLruCache.open(mDiskCache.getDirectory(), APP_VERSION, VALUE_COUNT, DISK_CACHE_SIZE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean writeDrawDataToFile(DrawData drawData, DiskLruCache.Editor editor) throws IOException, FileNotFoundException {
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(editor.newOutputStream(0), IO_BUFFER_SIZE);

            byte[] bytes = drawData.serialize();

            out.write(bytes);

            // Closing here lets a flush failure reach cacheDrawData as an IOException, which then
            // aborts; the close in finally covers serialize or write throwing first.
            out.close();
        } finally {
            if (out != null) {
                out.close();
            }
        }
        return true;
    }

    /**
     * Reads the current cache object, so after clear it reports the reopened cache's directory.
     */
    public File getCacheFolder() {
        return mDiskCache.getDirectory();
    }
}
