/*
 * Holds eight in-memory LRU caches, one for each image kind and size: avatar small, medium and
 * large, status small and large, story small, medium and large. Each is bounded by kilobytes of
 * bitmap data rather than entry count. cachedBitmap and cacheBitmap map a size constant from
 * Constants to the matching getter or adder; a constant with no case returns null or stores
 * nothing. Adders never replace an entry that is already present, and evictAll empties all eight
 * caches.
 */
package com.zaltebex.drawstory.model.drawings;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

import com.zaltebex.drawstory.constants.Constants;

public class BitmapMemCache {

    /**
     * Created eagerly when the class loads; cachedBitmap reads through this shared instance.
     */
    private static BitmapMemCache instance = new BitmapMemCache();

    public static BitmapMemCache getInstance() {
        return BitmapMemCache.instance;
    }

    // Bitmap Caches
    private LruCache<String, Bitmap> avatarSmall;
    private LruCache<String, Bitmap> avatarMedium;
    private LruCache<String, Bitmap> avatarLarge;
    private LruCache<String, Bitmap> statusSmall;
    private LruCache<String, Bitmap> statusLarge;
    private LruCache<String, Bitmap> storySmall;
    private LruCache<String, Bitmap> storyMedium;
    private LruCache<String, Bitmap> storyLarge;

    public BitmapMemCache() {

        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/16th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 16;

        // Each cache gets the full cacheSize, not a share of it.
        this.avatarSmall = this.createBitmapCache(cacheSize);
        this.avatarMedium = this.createBitmapCache(cacheSize);
        this.avatarLarge = this.createBitmapCache(cacheSize);
        this.statusSmall = this.createBitmapCache(cacheSize);
        this.statusLarge = this.createBitmapCache(cacheSize);
        this.storySmall = this.createBitmapCache(cacheSize);
        this.storyMedium = this.createBitmapCache(cacheSize);
        this.storyLarge = this.createBitmapCache(cacheSize);
    }

    /**
     * START: Bitmap Memory Cache
     */

    private LruCache<String, Bitmap> createBitmapCache(int cacheSize) {

        // The anonymous subclass makes maxSize and sizeOf use the same unit, kilobytes.
        return new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public Bitmap cachedBitmap(String url, int bitmapSize) {

        Bitmap b =  null;
        // Each case picks one of the eight caches; any other value leaves b null, the same result
        // as a cache miss.
        switch(bitmapSize) {
            case Constants.SMALL_AVATAR_IMAGE:
                b = BitmapMemCache.getInstance().getSmallAvatar(url);
                break;
            case Constants.MEDIUM_AVATAR_IMAGE:
                b = BitmapMemCache.getInstance().getMediumAvatar(url);
                break;
            case Constants.LARGE_AVATAR_IMAGE:
                b = BitmapMemCache.getInstance().getLargeAvatar(url);
                break;
            case Constants.SMALL_STORY_IMAGE:
                b = BitmapMemCache.getInstance().getSmallStory(url);
                break;
            case Constants.LARGE_STORY_IMAGE:
                b = BitmapMemCache.getInstance().getLargeStory(url);
                break;
            case Constants.SMALL_STATUS_IMAGE:
                b = BitmapMemCache.getInstance().getSmallStatus(url);
                break;
            case Constants.LARGE_STATUS_IMAGE:
                b = BitmapMemCache.getInstance().getLargeStatus(url);
                break;
            case Constants.MEDIUM_STORY_IMAGE:
                b = BitmapMemCache.getInstance().getMediumStory(url);
                break;

        }
        return b;
    }

    public void cacheBitmap(String url, int bitmapSize, Bitmap b) {

        // Mirrors cachedBitmap's cases, so a bitmap stored under a size constant is found again
        // under that same constant.
        switch(bitmapSize) {
            case Constants.SMALL_AVATAR_IMAGE:
                addSmallAvatar(url, b);
                break;
            case Constants.MEDIUM_AVATAR_IMAGE:
                addMediumAvatar(url, b);
                break;
            case Constants.LARGE_AVATAR_IMAGE:
                addLargeAvatar(url, b);
                break;
            case Constants.SMALL_STORY_IMAGE:
                addSmallStory(url, b);
                break;
            case Constants.LARGE_STORY_IMAGE:
                addLargeStory(url, b);
                break;
            case Constants.SMALL_STATUS_IMAGE:
                addSmallStatus(url, b);
                break;
            case Constants.LARGE_STATUS_IMAGE:
                addLargeStatus(url, b);
                break;
            case Constants.MEDIUM_STORY_IMAGE:
                addMediumStory(url, b);
                break;

        }
    }

    public void addSmallAvatar(String key, Bitmap bitmap) {
        // Put only when absent: an existing bitmap is kept and the new one dropped, and the lookup
        // also marks the existing one as recently used. LruCache.put throws NullPointerException
        // for a null key or bitmap.
        if (getSmallAvatar(key) == null) {
            this.avatarSmall.put(key, bitmap);
        }
    }

    public Bitmap getSmallAvatar(String key) {
        // Returns null when the key was never added or has been evicted to stay within the size
        // budget.
        return this.avatarSmall.get(key);
    }

    public void addMediumAvatar(String key, Bitmap bitmap) {
        // Same rule as the small avatar cache: the first bitmap stored for a key wins until it is
        // evicted.
        if (getMediumAvatar(key) == null) {
            this.avatarMedium.put(key, bitmap);
        }
    }

    public Bitmap getMediumAvatar(String key) {
        return this.avatarMedium.get(key);
    }

    public void addLargeAvatar(String key, Bitmap bitmap) {
        if (getLargeAvatar(key) == null) {
            this.avatarLarge.put(key, bitmap);
        }
    }

    public Bitmap getLargeAvatar(String key) {
        return this.avatarLarge.get(key);
    }

    public void addSmallStatus(String key, Bitmap bitmap) {
        if (getSmallStatus(key) == null) {
            this.statusSmall.put(key, bitmap);
        }
    }

    public Bitmap getSmallStatus(String key) {
        return this.statusSmall.get(key);
    }

    public void addLargeStatus(String key, Bitmap bitmap) {
        if (getLargeStatus(key) == null) {
            this.statusLarge.put(key, bitmap);
        }
    }

    public Bitmap getLargeStatus(String key) {
        return this.statusLarge.get(key);
    }

    public void addSmallStory(String key, Bitmap bitmap) {
        if (getSmallStory(key) == null) {
            this.storySmall.put(key, bitmap);
        }
    }

    public Bitmap getSmallStory(String key) {
        return this.storySmall.get(key);
    }

    public void addMediumStory(String key, Bitmap bitmap) {
        if (getMediumStory(key) == null) {
            this.storyMedium.put(key, bitmap);
        }
    }

    public Bitmap getMediumStory(String key) {
        return this.storyMedium.get(key);
    }

    public void addLargeStory(String key, Bitmap bitmap) {
        if (getLargeStory(key) == null) {
            this.storyLarge.put(key, bitmap);
        }
    }

    public Bitmap getLargeStory(String key) {
        return this.storyLarge.get(key);
    }




    /**
     * Empties each of the eight caches; the bitmaps are not recycled here, only released from the
     * caches.
     */
    public void evictAll() {
        this.avatarSmall.evictAll();
        this.avatarMedium.evictAll();
        this.avatarLarge.evictAll();
        this.statusSmall.evictAll();
        this.statusLarge.evictAll();
        this.storySmall.evictAll();
        this.storyMedium.evictAll();
        this.storyLarge.evictAll();
        Log.d("***", "evictAll!");
    }

    /**
     * END: Bitmap Memory Cache
     */

}
