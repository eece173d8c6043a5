/*
 * Stores gallery listings in the CachedGalleryItem table, tagging each row with a gallery number
 * and an interval string so that several listings share one table. Both writes and reads go
 * through cached, which selects one listing's rows in that listing's sort order. Each write
 * records the time, but nothing here checks an expiry.
 */
package com.zaltebex.drawstory.model.archive.gallery;

import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.model.archive.entities.CachedGalleryItem;
import com.zaltebex.drawstory.model.archive.entities.CachedGalleryItemDao;
import com.zaltebex.drawstory.utils.DrawStoryUtils;

import de.greenrobot.dao.Property;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GalleryItemCache {
    private static GalleryItemCache instance = new GalleryItemCache();

    public static GalleryItemCache getInstance() {
        return instance;
    }

    /**
     * Only ids within the same gallery and interval count as existing, so an item already stored
     * under another listing is inserted again as a separate row. The gallery and interval
     * arguments overwrite whatever the item carried.
     */
    public void cacheGalleryItems(List<GalleryItem> galleryItems, int gallery, String interval) {
        CachedGalleryItemDao dao = cachedGalleryItemDao();

        List<CachedGalleryItem> cachedGalleryItems = cached(gallery, interval);
        List<Long> existingIds = DrawStoryUtils.itemIdsFromCachedGalleryItems(cachedGalleryItems);
        List<CachedGalleryItem> updates = new ArrayList<CachedGalleryItem>();
        List<CachedGalleryItem> inserts = new ArrayList<CachedGalleryItem>();

        for (GalleryItem galleryItem : galleryItems) {
            CachedGalleryItem cachedGalleryItem = new CachedGalleryItem(galleryItem);
            cachedGalleryItem.setUpdatedTime(new Date().getTime());
            cachedGalleryItem.setGallery(gallery);
            cachedGalleryItem.setInterval(interval);

            if (existingIds.contains(galleryItem.getId())) {
                updates.add(cachedGalleryItem);
            } else {
                inserts.add(cachedGalleryItem);
            }
        }

        dao.updateInTx(updates);
        dao.insertInTx(inserts);
    }

    public List<GalleryItem> cachedGalleryItems(int gallery, String interval) {
        List<CachedGalleryItem> cachedGalleryItems = cached(gallery, interval);
        List<GalleryItem> galleryItems = new ArrayList<GalleryItem>();

        for (CachedGalleryItem cgi : cachedGalleryItems) {
            galleryItems.add(new GalleryItem(cgi));
        }

        return galleryItems;
    }

    /**
     * Drops every listing at once; the overload below removes only the rows of one gallery and
     * interval.
     */
    public void clear() {
        CachedGalleryItemDao dao = cachedGalleryItemDao();
        List<CachedGalleryItem> cached = dao.queryBuilder().list();
        dao.deleteInTx(cached);
    }

    public void clear(int gallery, String interval) {
        CachedGalleryItemDao dao = cachedGalleryItemDao();
        List<CachedGalleryItem> cached = cached(gallery, interval);
        dao.deleteInTx(cached);
    }

    private CachedGalleryItemDao cachedGalleryItemDao() {
        return DrawStoryApp.getSession().getCachedGalleryItemDao();
    }

    private List<CachedGalleryItem> cached(int gallery, String interval) {
        CachedGalleryItemDao dao = cachedGalleryItemDao();
        Property property;

        // gallery 1 is ordered by likes, every other gallery by views
        if (gallery == 1) {
            property = CachedGalleryItemDao.Properties.Likes;
        } else {
            property = CachedGalleryItemDao.Properties.Views;
        }

        // Rows must match both gallery and interval, and the highest count comes first.
        return dao.queryBuilder()
                .where(CachedGalleryItemDao.Properties.Gallery.eq(gallery), CachedGalleryItemDao.Properties.Interval.eq(interval))
                .orderDesc(property)
                .list();
    }
}
