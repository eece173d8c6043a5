/*
 * Holds one cached gallery row as plain fields. CachedGalleryItemDao fills it from a cursor
 * through the full constructor and the setters; other code fills it from a GalleryItem before
 * insert. Ten fields mirror ten table columns, and the DAO reads them back through the getters
 * when it binds an insert or update. A field added here needs a matching column, bind index and
 * cursor offset there.
 */
package com.zaltebex.drawstory.model.archive.entities;

import com.zaltebex.drawstory.model.archive.gallery.GalleryItem;

/**
 * Entity stored by CachedGalleryItemDao in CACHED_GALLERY_ITEM: one gallery item under a
 * gallery number and interval. The same item may be stored under several of those pairs, so the
 * key is a row id of its own.
 */
public class CachedGalleryItem {

    /**
     * Null until the row is inserted; CachedGalleryItemDao.updateKeyAfterInsert then sets it to
     * the new SQLite row id.
     */
    private Long id;
    private long itemId;
    private long views;
    private long comments;
    private long likes;
    private String type;
    private String drawingPath;
    private int gallery;
    private String interval;
    /**
     * The GalleryItem constructor leaves this at 0. The column is NOT NULL and always bound, so 0
     * is what gets stored unless the caller sets it first.
     */
    private long updatedTime;

    /**
     * Argument order must match the DAO's column order, because readEntity passes cursor
     * columns by position.
     */
    public CachedGalleryItem(Long id, long itemId, long views, long comments, long likes,
            String type, String drawingPath, int gallery, String interval, long updatedTime) {
        this.id = id;
        this.itemId = itemId;
        this.views = views;
        this.comments = comments;
        this.likes = likes;
        this.type = type;
        this.drawingPath = drawingPath;
        this.gallery = gallery;
        this.interval = interval;
        this.updatedTime = updatedTime;
    }

    /**
     * Copies the item's display data and leaves id null, so an insert lets SQLite assign the key;
     * updatedTime stays 0 until set.
     */
    public CachedGalleryItem(GalleryItem galleryItem) {
        itemId = galleryItem.getId();
        views = galleryItem.getViews();
        comments = galleryItem.getComments();
        likes = galleryItem.getLikes();
        type = galleryItem.getType();
        drawingPath = galleryItem.getDrawingPath();
        // gallery and interval come from the item itself, so the pair the row is filed under is
        // whatever the GalleryItem carries.
        gallery = galleryItem.getGallery();
        interval = galleryItem.getInterval();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public long getViews() {
        return views;
    }

    public void setViews(long views) {
        this.views = views;
    }

    public long getComments() {
        return comments;
    }

    public void setComments(long comments) {
        this.comments = comments;
    }

    public long getLikes() {
        return likes;
    }

    public void setLikes(long likes) {
        this.likes = likes;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDrawingPath() {
        return drawingPath;
    }

    public void setDrawingPath(String drawingPath) {
        this.drawingPath = drawingPath;
    }

    public int getGallery() {
        return gallery;
    }

    public void setGallery(int gallery) {
        this.gallery = gallery;
    }

    public String getInterval() {
        return interval;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }
}
