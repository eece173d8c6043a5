/*
 * Every method makes a fresh SharedPrefsManager and reads or writes one preference key, so all
 * state lives in shared preferences rather than in this object. IDs are kept as a single
 * comma-joined string that is parsed on each read and rewritten whole on each change.
 */
package com.zaltebex.drawstory.model.entities;

import android.text.TextUtils;

import com.zaltebex.drawstory.model.prefs.SharedPrefsManager;
import com.zaltebex.drawstory.utils.DrawStoryUtils;

import java.util.Iterator;
import java.util.List;

// This class stores Feed IDs.
//
// This class also keeps track of the paginator and the 'since' value
// when a Feed is being retrieved.

public class FeedCache {

    private static final String FEEDS_IDS_KEY = "feedIdsKey";
    private static final String SOCIAL_FEED_PAGINATOR_KEY = "socialFeedPaginatorKey";
    private static final String SOCIAL_FEED_SINCE_KEY = "socialFeedSinceKey";

    private static FeedCache instance = new FeedCache();

    public static FeedCache getInstance() {
        return instance;
    }

    public void cacheAbstractEntityIds(List<AbstractEntity> abstractEntities) {

        // Get identifiers to cache
        List<Long> newIds = DrawStoryUtils.identifiersFromAbstractEntities(abstractEntities);

        // Get the currently cached IDs and append the new IDs to them
        List<Long> ids = cachedAbstractEntityIds();
        // The list from commaSeperatedStringToLongIds must accept addAll. Example: stored "3,5"
        // plus new IDs 5 and 7 gives 3,5,5,7 before duplicates are removed.
        ids.addAll(newIds);

        // Remove duplicate IDs
        DrawStoryUtils.removeDuplicatesInLongList(ids);

        // Save to the shared preferences
        String string = TextUtils.join(",", ids);
        SharedPrefsManager prefs = new SharedPrefsManager();
        // This overwrites the whole stored list, e.g. with "3,5,7".
        prefs.storeString(prefs.ctx(), FEEDS_IDS_KEY, string);
    }

    public List<Long> cachedAbstractEntityIds() {
        SharedPrefsManager prefs = new SharedPrefsManager();
        String string = prefs.storedString(prefs.ctx(), FEEDS_IDS_KEY);
        return DrawStoryUtils.commaSeperatedStringToLongIds(string);
    }

    public void removeCachedAbstractEntityId(Long identifier) {
        List<Long> cachedAbstractEntityIds = cachedAbstractEntityIds();
        for (Iterator<Long> iter = cachedAbstractEntityIds.iterator(); iter.hasNext(); ) {
            Long id = iter.next();
            // longValue is compared because == on two Long objects compares references; null
            // entries are skipped, every match is removed, and identifier itself must not be null.
            if (id != null && id.longValue() == identifier.longValue()) {
                iter.remove();
            }
        }
        String string = TextUtils.join(",", cachedAbstractEntityIds);
        SharedPrefsManager prefs = new SharedPrefsManager();
        prefs.storeString(prefs.ctx(), FEEDS_IDS_KEY, string);
    }

    public void cachePaginator(String paginatorUrl) {
        SharedPrefsManager prefs = new SharedPrefsManager();
        prefs.storeString(prefs.ctx(), SOCIAL_FEED_PAGINATOR_KEY, paginatorUrl);
    }

    public void cacheSince(String sinceDate) {
        SharedPrefsManager prefs = new SharedPrefsManager();
        prefs.storeString(prefs.ctx(), SOCIAL_FEED_SINCE_KEY, sinceDate);
    }

    public String cachedPaginator() {
        SharedPrefsManager prefs = new SharedPrefsManager();
        return prefs.storedString(prefs.ctx(), SOCIAL_FEED_PAGINATOR_KEY);
    }

    public String cachedSince() {
        SharedPrefsManager prefs = new SharedPrefsManager();
        return prefs.storedString(prefs.ctx(), SOCIAL_FEED_SINCE_KEY);
    }

    public void clearCache() {
        SharedPrefsManager prefs = new SharedPrefsManager();
        // The since value becomes null and the ID list an empty string; the paginator keeps its
        // stored value.
        prefs.storeString(prefs.ctx(), SOCIAL_FEED_SINCE_KEY, null);
        prefs.storeString(prefs.ctx(), FEEDS_IDS_KEY, "");
    }
}
