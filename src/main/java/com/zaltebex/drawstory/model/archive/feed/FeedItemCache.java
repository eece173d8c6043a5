/*
 * Stores feed items in a local database through DAO sessions taken from DrawStoryApp, and returns
 * them as FeedItem objects. A single CachedFeedData row keeps the ordered comma-separated list of
 * social feed ids together with the paginator and since values. Each feed item has its own
 * CachedFeedItem row, stamped with the time it was written. Every read purges rows whose timestamp
 * fails CacheUtils.isValidTTL or whose type is not a completed story, and prunes their ids from
 * the social feed list before converting the rest. The shared instance holds no state of its own;
 * all state lives in the database.
 */
package com.zaltebex.drawstory.model.archive.feed;

import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.archive.entities.CachedFeedData;
import com.zaltebex.drawstory.model.archive.entities.CachedFeedDataDao;
import com.zaltebex.drawstory.model.archive.entities.CachedFeedItem;
import com.zaltebex.drawstory.model.archive.entities.CachedFeedItemDao;
import com.zaltebex.drawstory.utils.CacheUtils;
import com.zaltebex.drawstory.utils.DrawStoryUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FeedItemCache {
    private static FeedItemCache instance = new FeedItemCache();

    public static FeedItemCache getInstance() {
        return instance;
    }

    /**
     * Saves one page of the social feed in four steps: the id list is merged, paginator and since
     * replace the stored values, and the data row is inserted if its id is null or updated
     * otherwise. Only then are the items themselves written.
     */
    public void cacheSocialFeedItems(List<FeedItem> feedItems, String paginator, String since) {
        CachedFeedData data = cachedFeedData();

        String stringIds = stringIds(feedItems, data.getSocialFeedIds());

        data.setSocialFeedIds(stringIds);
        data.setSocialFeedPaginator(paginator);
        data.setSocialFeedSince(since);

        CachedFeedDataDao dao = cachedFeedDataDao();

        if (data.getId() == null) {
            dao.insert(data);
        } else {
            dao.update(data);
        }

        cacheFeedItems(feedItems);
    }

    public void cacheFeedItem(FeedItem feedItem) {
        List<FeedItem> feedItems = new ArrayList<FeedItem>();
        feedItems.add(feedItem);

        cacheFeedItems(feedItems);
    }

    /**
     * Splits items into updates and inserts by comparing their ids with the ids of every row
     * already in the table, so an id seen before is updated rather than added again. Each batch
     * runs in its own transaction.
     */
    public void cacheFeedItems(List<FeedItem> feedItems) {
        CachedFeedItemDao dao = cachedFeedItemDao();

        List<CachedFeedItem> existingFeedItems = dao.queryBuilder().list();
        List<Long> existingIds = DrawStoryUtils.itemIdsFromCachedFeedItems(existingFeedItems);
        List<CachedFeedItem> updates = new ArrayList<CachedFeedItem>();
        List<CachedFeedItem> inserts = new ArrayList<CachedFeedItem>();

        for (FeedItem feedItem : feedItems) {
            CachedFeedItem cachedFeedItem = new CachedFeedItem(feedItem);
            // Every write refreshes this timestamp, which restarts the item's lifetime as checked
            // in deleteExpiredTTLs.
            cachedFeedItem.setUpdatedTime(new Date().getTime());

            if (existingIds.contains(feedItem.getId())) {
                updates.add(cachedFeedItem);
            } else {
                inserts.add(cachedFeedItem);
            }
        }

        dao.updateInTx(updates);
        dao.insertInTx(inserts);
    }

    public List<FeedItem> getCachedSocialFeed() {
        CachedFeedItemDao dao = cachedFeedItemDao();

        // Returns every cached item sorted by fd descending, not only the items whose ids are in
        // the social feed list.
        List<CachedFeedItem> cachedFeedItems = dao.queryBuilder()
                .orderDesc(CachedFeedItemDao.Properties.Fd)
                .list();

        // Expired rows are purged first, then any type other than StoryModel. Both purges also
        // prune the social feed id list, and take the purged rows out of the list read here.
        deleteExpiredTTLs(cachedFeedItems, dao);
        deleteUnsupportedFeedItemTypes(cachedFeedItems, dao);

        List<FeedItem> feedItems = new ArrayList<FeedItem>();

        for( CachedFeedItem cfi : cachedFeedItems ) {
            feedItems.add(new FeedItem(cfi));
        }

        return feedItems;
    }

    public FeedItem getCachedFeedItem(long id) {
        List<Long> ids = new ArrayList<Long>();
        ids.add(id);
        List<FeedItem> feedItems = getCachedFeedItems(ids);
        // Yields null when the id is missing, expired or of an unsupported type, because the
        // purges run inside getCachedFeedItems.
        return (feedItems.size() == 1) ? feedItems.get(0) : null;
    }

    public List<FeedItem> getCachedFeedItems(List<Long> ids) {
        CachedFeedItemDao dao = cachedFeedItemDao();

        List<CachedFeedItem> cachedFeedItems = dao.queryBuilder().where(CachedFeedItemDao.Properties.ItemId.in(ids)).list();

        deleteExpiredTTLs(cachedFeedItems, dao);
        deleteUnsupportedFeedItemTypes(cachedFeedItems, dao);

        List<FeedItem> feedItems = new ArrayList<FeedItem>();

        for( CachedFeedItem cachedFeedItem : cachedFeedItems ) {
            feedItems.add(new FeedItem(cachedFeedItem));
        }

        return feedItems;
    }

    /**
     * Runs the same lookup and purges as getCachedFeedItems, but returns the database rows
     * themselves so callers can modify and update them.
     */
    public List<CachedFeedItem> getCachedCachedFeedItems(List<Long> ids) {
        CachedFeedItemDao dao = cachedFeedItemDao();

        List<CachedFeedItem> cachedFeedItems = dao.queryBuilder().where(CachedFeedItemDao.Properties.ItemId.in(ids)).list();

        deleteExpiredTTLs(cachedFeedItems, dao);
        deleteUnsupportedFeedItemTypes(cachedFeedItems, dao);

        return cachedFeedItems;
    }

    public CachedFeedItem cachedFeedItem(long id) {
        List<Long> ids = new ArrayList<Long>();
        ids.add(id);
        List<CachedFeedItem> cachedFeedItems = getCachedCachedFeedItems(ids);
        return (cachedFeedItems.size() == 1) ? cachedFeedItems.get(0) : null;
    }

    public void setFeedItemFavorite(long id, boolean isFavourite) {
        CachedFeedItem feedItem = cachedFeedItem(id);
        // Nothing is written when the row is absent or was just purged by the lookup.
        if (feedItem != null) {

            feedItem.setFavorite(isFavourite);

            CachedFeedItemDao dao = cachedFeedItemDao();
            dao.update(feedItem);
        }
    }

    public void setFeedItemLike(long id, boolean isLike) {
        CachedFeedItem feedItem = cachedFeedItem(id);
        // Same guard as setFeedItemFavorite, applied to the like flag.
        if (feedItem != null) {

            feedItem.setLike(isLike);

            CachedFeedItemDao dao = cachedFeedItemDao();
            dao.update(feedItem);
        }
    }

    /**
     * Collects the rows whose updated time CacheUtils.isValidTTL rejects. The id list is pruned
     * before the rows are deleted, and it is rewritten even when nothing was collected.
     */
    private void deleteExpiredTTLs(List<CachedFeedItem> cachedFeedItems, CachedFeedItemDao dao) {
        List<CachedFeedItem> deletes = new ArrayList<CachedFeedItem>();

        for( CachedFeedItem cachedFeedItem : cachedFeedItems) {
            if( !CacheUtils.isValidTTL(cachedFeedItem.getUpdatedTime())) {
                deletes.add(cachedFeedItem);
            }
        }

        deleteRedundantIDsFromSocialFeedIDs(deletes);

        if( deletes.size() > 0 ) {
            dao.deleteInTx(deletes);
            cachedFeedItems.removeAll(deletes);
        }
    }

    /**
     * Any row whose type differs from the completed story type is removed the same way as an
     * expired row.
     */
    private void deleteUnsupportedFeedItemTypes(List<CachedFeedItem> cachedFeedItems, CachedFeedItemDao dao) {
        List<CachedFeedItem> deletes = new ArrayList<CachedFeedItem>();

        for( CachedFeedItem cachedFeedItem : cachedFeedItems) {
            if( !cachedFeedItem.getType().equals(Constants.FEED_ITEM_COMPLETED_STORY_TYPE) ) {
                 deletes.add(cachedFeedItem);
            }
        }

        deleteRedundantIDsFromSocialFeedIDs(deletes);

        if( deletes.size() > 0 ) {
            dao.deleteInTx(deletes);
            cachedFeedItems.removeAll(deletes);
        }
    }

    /**
     * Rewrites the social feed id list without the given rows' ids; for example, "5,7,9" minus
     * item 7 becomes "5,9". It does nothing while the stored list is null or empty.
     */
    private void deleteRedundantIDsFromSocialFeedIDs(List<CachedFeedItem> deletes ) {
        CachedFeedData cachedFeedData = cachedFeedData();
        if( cachedFeedData.getSocialFeedIds() != null && cachedFeedData.getSocialFeedIds().length() >= 1) {

            List<Long> socialFeedIds = DrawStoryUtils.commaSeperatedStringToLongIds(cachedFeedData.getSocialFeedIds());
            List<Long> deletesIds = DrawStoryUtils.itemIdsFromCachedFeedItems(deletes);

            socialFeedIds.removeAll(deletesIds);
            String newSocialFeedIds = DrawStoryUtils.longIdsToCommaSeperateString(socialFeedIds);
            cachedFeedData.setSocialFeedIds(newSocialFeedIds);
            cachedFeedDataDao().update(cachedFeedData);
        }
    }

    private CachedFeedItemDao cachedFeedItemDao() {
        return DrawStoryApp.getSession().getCachedFeedItemDao();
    }

    private CachedFeedDataDao cachedFeedDataDao() {
        return DrawStoryApp.getSession().getCachedFeedDataDao();
    }

    /**
     * Empties the data table and the item table.
     */
    public void clearAll() {
        cachedFeedDataDao().deleteAll();
        cachedFeedItemDao().deleteAll();
    }

    /**
     * Returns the single stored data row, or a new unsaved row when the table is empty, which
     * callers detect by its null id. With more than one row it returns null.
     */
    public CachedFeedData cachedFeedData() {
        CachedFeedDataDao dao = cachedFeedDataDao();

        List<CachedFeedData> result = dao.queryBuilder().list();
        CachedFeedData cachedFeedData = null;
        if (result.size() == 0) {
            cachedFeedData = new CachedFeedData();
        } else if (result.size() == 1) {
            cachedFeedData = result.get(0);
        }

        return cachedFeedData;
    }

    /**
     * Merges ids so that incoming ids move to the end in their given order: existing "1,2,3" with
     * incoming [2, 4] gives "1,3,2,4". A null current string is treated as empty.
     */
    private String stringIds(List<FeedItem> feedItems, String currentString) {
        if (currentString == null) currentString = "";
        List<Long> incomingIds = DrawStoryUtils.itemIdsFromFeedItems(feedItems);
        List<Long> existingIds = DrawStoryUtils.commaSeperatedStringToLongIds(currentString);
        existingIds.removeAll(incomingIds);
        List<Long> ids = new ArrayList<Long>();
        ids.addAll(existingIds);
        ids.addAll(incomingIds);
        return DrawStoryUtils.longIdsToCommaSeperateString(ids);
    }
}
