/*
 * Holds one cached feed row as plain fields with a getter and setter each, which CachedFeedItemDao
 * uses to bind and read columns. The long constructor serves database reads; the FeedItem
 * constructor serves writes of fresh server data.
 */
package com.zaltebex.drawstory.model.archive.entities;

import com.zaltebex.drawstory.model.archive.feed.FeedItem;
import com.zaltebex.drawstory.utils.DrawStoryUtils;

/**
 * Entity stored by CachedFeedItemDao in CACHED_FEED_ITEM: one feed item, keyed by its server id,
 * so a row built afresh from a FeedItem can update the stored one. Players are a
 * comma-separated id list.
 */
public class CachedFeedItem {

    /**
     * Primary key ITEM_ID; updateKeyAfterInsert overwrites it with the insert's row id, which
     * equals this value because the column is an INTEGER PRIMARY KEY.
     */
    private long itemId;
    private long cd;
    private long md;
    private String fd;
    private long views;
    private long comments;
    private long likes;
    /**
     * This and the other String fields may be null; the DAO leaves null unbound, so the column
     * holds NULL and reads back as null.
     */
    private String status;
    private String locale;
    private String uri;
    private String type;
    private String drawingPath;
    private String players;
    /**
     * Stored as 1 or 0 in NOT NULL INTEGER columns, read back as true for any non-zero value.
     */
    private boolean like;
    private boolean favorite;
    /**
     * Not set by the FeedItem constructor, so it stays 0 there; its column is NOT NULL, so a
     * value, 0 or one set through setUpdatedTime, is always stored.
     */
    private long updatedTime;

    /**
     * Argument order must match the DAO's column order, because readEntity passes cursor
     * columns by position.
     */
    public CachedFeedItem(long itemId, long cd, long md, String fd, long views, long comments,
            long likes, String status, String locale, String uri, String type, String drawingPath,
            String players, boolean like, boolean favorite, long updatedTime) {
        this.itemId = itemId;
        this.cd = cd;
        this.md = md;
        this.fd = fd;
        this.views = views;
        this.comments = comments;
        this.likes = likes;
        this.status = status;
        this.locale = locale;
        this.uri = uri;
        this.type = type;
        this.drawingPath = drawingPath;
        this.players = players;
        this.like = like;
        this.favorite = favorite;
        this.updatedTime = updatedTime;
    }

    /**
     * Copies every field from a server FeedItem except updatedTime; like and favorite keep the
     * flags the FeedItem holds.
     */
    public CachedFeedItem(FeedItem feedItem) {
        itemId = feedItem.getId();
        cd = feedItem.getCd();
        md = feedItem.getMd();
        fd = feedItem.getFd();
        views = feedItem.getViews();
        comments = feedItem.getComments();
        likes = feedItem.getLikes();
        status = feedItem.getStatus();
        locale = feedItem.getLocale();
        uri = feedItem.getUri();
        type = feedItem.getType();
        drawingPath = feedItem.getDrawingPath();
        // Players arrive as ids and are flattened to one string, since the table has a single TEXT
        // column for them.
        players = DrawStoryUtils.longIdsToCommaSeperateString(feedItem.getPlayers());
        like = feedItem.isLike();
        favorite = feedItem.isFavorite();
    }

    public long getItemId() {
        return itemId;
    }

    /**
     * Called by CachedFeedItemDao.updateKeyAfterInsert and readEntity.
     */
    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public long getCd() {
        return cd;
    }

    public void setCd(long cd) {
        this.cd = cd;
    }

    public long getMd() {
        return md;
    }

    public void setMd(long md) {
        this.md = md;
    }

    public String getFd() {
        return fd;
    }

    public void setFd(String fd) {
        this.fd = fd;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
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

    public String getPlayers() {
        return players;
    }

    /**
     * Takes the already-joined string; readEntity passes the PLAYERS column as it is.
     */
    public void setPlayers(String players) {
        this.players = players;
    }

    public boolean getLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    /**
     * Setter for the one field the FeedItem constructor leaves at 0; set it before saving to
     * record a time.
     */
    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }
}
