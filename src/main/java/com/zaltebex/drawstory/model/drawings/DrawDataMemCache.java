/*
 * Keeps up to 200 DrawData objects in memory by key in a process-wide LruCache, evicting the least
 * recently used beyond that.
 */
package com.zaltebex.drawstory.model.drawings;

import android.util.LruCache;

import com.zaltebex.drawstory.views.drawing.DrawData;

public class DrawDataMemCache {

    final LruCache<String, DrawData> memoryCache = new LruCache<String, DrawData>(200);

    private static DrawDataMemCache ourInstance = new DrawDataMemCache();

    public static DrawDataMemCache getInstance() {
        return ourInstance;
    }

    private DrawDataMemCache() {

    }

    public void add(String key, DrawData drawData) {
        synchronized (memoryCache) {
            // The check and the put share one lock, so the first value stored for a key is kept
            // and later adds leave it unchanged.
            if (checkCache(key) == null) {
                memoryCache.put(key, drawData);
            }
        }
    }

    public DrawData checkCache(String key) {
        synchronized (memoryCache) {
            return memoryCache.get(key);
        }
    }

    public void clearAll() {
        memoryCache.evictAll();
    }
}
