/*
 * Stores gallery entity IDs as a comma-joined string in shared preferences, with the time of the
 * last write used to judge whether they are still fresh. cacheAbstractEntityIds appends the new
 * IDs and then stamps the time, and cacheIsValid passes that stamp to
 * CacheUtils.galleryTtlIsValid.
 */
package com.zaltebex.drawstory.model.entities;

import android.content.Context;
import android.text.TextUtils;

import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.model.prefs.SharedPrefsManager;
import com.zaltebex.drawstory.utils.CacheUtils;
import com.zaltebex.drawstory.utils.DrawStoryUtils;

import java.util.Date;
import java.util.List;

public class GalleryCache {

    private static final String GALLERY_IDS_KEY = "galleryIdsKey";
    private static final String GALLERY_CACHE_TIME_KEY = "galleryCacheTimeKey";

    private static GalleryCache instance = new GalleryCache();

    public static GalleryCache getInstance() {
        return instance;
    }

    public void cacheAbstractEntityIds(List<AbstractEntity> abstractEntities) {

        // Get identifiers to cache
        List<Long> newIds = DrawStoryUtils.identifiersFromAbstractEntities(abstractEntities);

        // Get the currently cached IDs and append the new IDs to the gallery cache
        List<Long> ids = cachedAbstractEntityIds();
        // New IDs are appended as given, with no duplicate removal: stored "1,2" plus 2 and 3 is
        // saved as "1,2,2,3".
        ids.addAll(newIds);

        // Save to the shared preferences
        String string = TextUtils.join(",", ids);
        SharedPrefsManager prefs = new SharedPrefsManager();
        prefs.storeString(prefs.ctx(), GALLERY_IDS_KEY, string);

        // Update the date the cache was cached at.
        updateCacheValidity();
    }

    public List<Long> cachedAbstractEntityIds() {
        SharedPrefsManager prefs = new SharedPrefsManager();
        String string = prefs.storedString(prefs.ctx(), GALLERY_IDS_KEY);
        return DrawStoryUtils.commaSeperatedStringToLongIds(string);
    }

    public boolean cacheIsValid() {
        SharedPrefsManager prefs = new SharedPrefsManager();
        Context ctx = DrawStoryApp.getInstance().getApplicationContext();
        // 0 is used when no time has ever been stored.
        long cacheTime = prefs.storedLong(ctx, GALLERY_CACHE_TIME_KEY, 0L);
        return CacheUtils.galleryTtlIsValid(cacheTime);
    }

    private void updateCacheValidity() {
        SharedPrefsManager prefs = new SharedPrefsManager();
        // Stores the current time in milliseconds, the value cacheIsValid later passes to
        // galleryTtlIsValid.
        prefs.storeLong(prefs.ctx(), GALLERY_CACHE_TIME_KEY, new Date().getTime());
    }
}
