/*
 * Value object filled from a CachedStory row: the row's comma-separated player string is parsed
 * into a list of ids. This constructor never assigns type, fd or shares, so they keep their
 * defaults of null and 0.
 */
package com.zaltebex.drawstory.model.archive.stories;

import com.zaltebex.drawstory.model.archive.entities.CachedStory;
import com.zaltebex.drawstory.utils.DrawStoryUtils;

import java.util.List;

public class Story {

    private long id;
    private String type;
    private long md;
    private long cd;
    private long fd;
    private long likes;
    private long shares;
    private long comments;
    private long views;
    private String locale;
    private List<Long> players;

    /**
     * Copied from the cached row once at construction; later changes to that row do not reach this
     * object, and these public fields can be changed by callers.
     */
    public boolean isLike;
    public boolean isFav;





    public Story(CachedStory cached) {
        this.id = cached.getStoryId();
        this.md = cached.getMd();
        this.cd = cached.getCd();
        this.likes = cached.getLikes();
        this.views = cached.getViews();
        this.comments = cached.getComments();
        this.locale = cached.getLocale();
        // The row stores players as one comma-separated string; this turns it into ids in the
        // order they appear.
        this.players = DrawStoryUtils.commaSeperatedStringToLongIds(cached.getPlayers());
        this.isLike = cached.getLike();
        this.isFav = cached.getFavorite();
    }
    public List<Long> getPlayers() {
        return this.players;
    }

    public long getMd() {
        return md;
    }

    public long getCd() {
        return cd;
    }

    public long getFd() {
        return fd;
    }

    public long getId() {
        return id;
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

    public long getShares() {
        return shares;
    }

    public long getViews() {
        return views;
    }

    public String getLocale() {
        return locale;
    }
}
