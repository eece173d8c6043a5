/*
 * Holds one social feed entry, built either from a row of the local feed cache or from a server
 * feed response. Only its like and favorite flags can change after construction. Both constructors
 * copy the same counters, timestamps and text fields. They differ in two ways: players arrive as a
 * comma-separated string in the cached row but as a ready list in the response, and the drawing
 * path can be replaced for completed stories. FeedItemCache turns these objects into cached rows
 * and rebuilds them from rows on every read.
 */
package com.zaltebex.drawstory.model.archive.feed;

import com.zaltebex.drawstory.api.drawstory.FeedEntitiesResponse;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.archive.entities.CachedFeedItem;
import com.zaltebex.drawstory.model.entities.AbstractEntity;
import com.zaltebex.drawstory.model.entities.StoryTurn;
import com.zaltebex.drawstory.utils.DrawStoryUtils;

import java.util.List;

public class FeedItem extends AbstractEntity {
    private long id;
    private long cd;
    private long md;
    private String fd;
    private long views;
    private long comments;
    private long likes;
    private String status;
    private String locale;
    private String uri;
    private String type;
    private String drawingPath;
    private List<Long> players;
    private boolean like;
    private boolean favorite;

    public FeedItem() {
    }

    /**
     * Rebuilds an item from its cached row. The row's item id becomes id, and the stored players
     * string is split into ids, so "4,9" gives [4, 9].
     */
    public FeedItem(CachedFeedItem cachedFeedItem) {
        id = cachedFeedItem.getItemId();
        cd = cachedFeedItem.getCd();
        md = cachedFeedItem.getMd();
        fd = cachedFeedItem.getFd();
        views = cachedFeedItem.getViews();
        comments = cachedFeedItem.getComments();
        likes = cachedFeedItem.getLikes();
        status = cachedFeedItem.getStatus();
        locale = cachedFeedItem.getLocale();
        uri = cachedFeedItem.getUri();
        type = cachedFeedItem.getType();
        drawingPath = cachedFeedItem.getDrawingPath();
        players = DrawStoryUtils.commaSeperatedStringToLongIds(cachedFeedItem.getPlayers());
        like = cachedFeedItem.getLike();
        favorite = cachedFeedItem.getFavorite();
    }

    /**
     * The item's data comes from the inner entity, while the viewer's like and favorite flags come
     * from the outer feed entity.
     */
    public FeedItem(FeedEntitiesResponse.FeedEntity feedEntity) {
        FeedEntitiesResponse.Entity entity = feedEntity.getEntity();
        id = entity.getId();
        cd = entity.getCd();
        md = entity.getMd();
        fd = entity.getFd();
        views = entity.getViews();
        comments = entity.getComments();
        likes = entity.getLikes();
        status = entity.getStatus();
        locale = entity.getLocale();
        uri = entity.getUri();
        type = entity.getType();
        drawingPath = entity.getDrawingPath();
        players = entity.getPlayers();
        like = feedEntity.isLike();
        favorite = feedEntity.isFavorite();

        // For a completed story, the preview image is the second turn's drawing instead of the
        // entity's own. With three turns, turns.get(1) is used; with zero or one turn, the
        // entity's drawing path stays.
        if( entity.getType().equals(Constants.FEED_ITEM_COMPLETED_STORY_TYPE)) {
            List<StoryTurn> turns = feedEntity.getTurns();
            if( turns.size() > 1 ) {
                drawingPath = turns.get(1).getDrawingPath();
            }
        }
    }

    public long getId() {
        return id;
    }

    /**
     * Boxes the primitive id to satisfy the AbstractEntity contract.
     */
    @Override
    public Long getIdentifier() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public List<Long> getPlayers() {
        return players;
    }

    public String getType() {
        return type;
    }

    public long getLikes() {
        return likes;
    }

    public long getComments() {
        return comments;
    }

    public String getUri() {
        return uri;
    }

    public long getCd() {
        return cd;
    }

    public long getMd() {
        return md;
    }

    public String getFd() {
        return fd;
    }

    public String getDrawingPath() {
        return drawingPath;
    }


    public boolean isLike() {
        return like;
    }

    public boolean isFavorite() {
        return favorite;
    }

    /**
     * Like and favorite are the only mutable fields, so a toggle can be shown without rebuilding
     * the item.
     */
    public void setLike(boolean like) {
        this.like = like;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public long getViews() {
        return views;
    }

    public String getLocale() {
        return locale;
    }
}
