/*
 * Holds one cached story row as plain fields. CachedStoryDao fills it from a cursor; other code
 * fills it from a StoryComplete before insert. The StoryComplete constructor flattens nested data
 * into storable strings: player ids into one string and the turns list into JSON via Gson, so
 * readers must parse those back. Fourteen fields mirror fourteen columns in the order the DAO
 * uses.
 */
package com.zaltebex.drawstory.model.archive.entities;

import com.google.gson.Gson;
import com.zaltebex.drawstory.model.archive.stories.Story;
import com.zaltebex.drawstory.model.archive.stories.StoryComplete;
import com.zaltebex.drawstory.utils.DrawStoryUtils;

/**
 * Entity stored by CachedStoryDao in CACHED_STORY: a completed story with its turns as a JSON
 * array and its players as a comma-separated id list. seen is null until set.
 */
public class CachedStory {

    /**
     * Local row id, null until CachedStoryDao.updateKeyAfterInsert sets it; storyId is a separate
     * value copied from the Story.
     */
    private Long id;
    private long storyId;
    private long md;
    private long cd;
    private long likes;
    private long views;
    private long comments;
    private String locale;
    private String players;
    private boolean like;
    private boolean favorite;
    /**
     * Boxed so the row can hold NULL as a third state beside true and false; the StoryComplete
     * constructor never sets it.
     */
    private Boolean seen;
    /**
     * JSON text from Gson in the StoryComplete constructor; the DAO stores and returns it
     * unchanged as TEXT.
     */
    private String turns;
    /**
     * 0 after the StoryComplete constructor; only the full constructor or setUpdatedTime gives it
     * another value.
     */
    private long updatedTime;

    /**
     * Argument order must match the DAO's column order, because readEntity passes cursor
     * columns by position.
     */
    public CachedStory(Long id, long storyId, long md, long cd, long likes, long views,
            long comments, String locale, String players, boolean like, boolean favorite,
            Boolean seen, String turns, long updatedTime) {
        this.id = id;
        this.storyId = storyId;
        this.md = md;
        this.cd = cd;
        this.likes = likes;
        this.views = views;
        this.comments = comments;
        this.locale = locale;
        this.players = players;
        this.like = like;
        this.favorite = favorite;
        this.seen = seen;
        this.turns = turns;
        this.updatedTime = updatedTime;
    }

    /**
     * Takes counts, dates and locale from the nested Story, and the like and favorite flags from
     * the StoryComplete itself. id, seen and updatedTime keep their defaults: null, null and 0.
     */
    public CachedStory(StoryComplete storyComplete) {
        Story story = storyComplete.getStory();
        storyId = story.getId();
        md = story.getMd();
        cd = story.getCd();
        likes = story.getLikes();
        views = story.getViews();
        comments = story.getComments();
        locale = story.getLocale();
        players = DrawStoryUtils.longIdsToCommaSeperateString(story.getPlayers());
        like = storyComplete.isLike();
        favorite = storyComplete.isFavorite();
        // A new Gson instance per call serializes the whole turns list; an empty list gives "[]".
        turns = new Gson().toJson(storyComplete.getTurns());
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getStoryId() {
        return storyId;
    }

    public void setStoryId(long storyId) {
        this.storyId = storyId;
    }

    public long getMd() {
        return md;
    }

    public void setMd(long md) {
        this.md = md;
    }

    public long getCd() {
        return cd;
    }

    public void setCd(long cd) {
        this.cd = cd;
    }

    public long getLikes() {
        return likes;
    }

    public void setLikes(long likes) {
        this.likes = likes;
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

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getPlayers() {
        return players;
    }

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

    public Boolean getSeen() {
        return seen;
    }

    public void setSeen(Boolean seen) {
        this.seen = seen;
    }

    public String getTurns() {
        return turns;
    }

    public void setTurns(String turns) {
        this.turns = turns;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }
}
