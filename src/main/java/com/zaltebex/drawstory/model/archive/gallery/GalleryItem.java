/*
 * Read-only view of one cached gallery entry: its counters, type and drawing path, plus the
 * gallery number and interval that identify the listing the row was stored under. It can only be
 * built from a CachedGalleryItem, and GalleryItemCache builds one for each row it reads.
 */
package com.zaltebex.drawstory.model.archive.gallery;

import com.zaltebex.drawstory.model.archive.entities.CachedGalleryItem;

public class GalleryItem {
    private long id;
    private long views;
    private long comments;
    private long likes;
    private String type;
    private String drawingPath;
    private int gallery;
    private String interval;

    public GalleryItem(CachedGalleryItem cachedGalleryItem) {
        id = cachedGalleryItem.getItemId();
        views = cachedGalleryItem.getViews();
        comments = cachedGalleryItem.getComments();
        likes = cachedGalleryItem.getLikes();
        type = cachedGalleryItem.getType();
        drawingPath = cachedGalleryItem.getDrawingPath();
        gallery = cachedGalleryItem.getGallery();
        interval = cachedGalleryItem.getInterval();
    }

    public long getId() {
        return id;
    }

    public long getViews() {
        return views;
    }

    public long getComments() {
        return comments;
    }

    public long getLikes() {
        return likes;
    }

    public String getType() {
        return type;
    }

    public String getDrawingPath() {
        return drawingPath;
    }

    public int getGallery() {
        return gallery;
    }

    public String getInterval() {
        return interval;
    }
}
