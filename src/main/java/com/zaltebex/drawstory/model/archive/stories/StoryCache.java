/*
 * Keeps completed stories in the CachedStoryDao table, one row per story id, each stamped with the
 * time it was inserted. Reads go through cachedStory, which checks that stamp with
 * CacheUtils.isValidTTL and deletes an expired row as it reads it, so the favorite and like
 * setters only change rows that are still valid. Every lookup acts only when exactly one row
 * matches the story id.
 */
package com.zaltebex.drawstory.model.archive.stories;

import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.model.archive.entities.CachedStory;
import com.zaltebex.drawstory.model.archive.entities.CachedStoryDao;
import com.zaltebex.drawstory.utils.CacheUtils;
import com.zaltebex.drawstory.utils.DrawStoryUtils;

import java.util.Date;
import java.util.List;

public class StoryCache {

    /**
     * Created eagerly when the class loads; callers share this one instance.
     */
    private static StoryCache instance = new StoryCache();

    public static StoryCache getInstance() {
        return instance;
    }

    public void cacheCompletedStory(StoryComplete storyComplete) {
        CachedStoryDao dao = cachedStoryDao();
        // Every row is loaded just to test the id, and an already cached story is skipped, so its
        // stored data and insert time are not refreshed.
        List<CachedStory> all = dao.queryBuilder().list();
        List<Long> ids = DrawStoryUtils.itemIdsFromCachedStories(all);

        if (!ids.contains(storyComplete.getStory().getId())) {
            CachedStory cached = new CachedStory(storyComplete);
            // This timestamp is what cachedStory later tests against the TTL.
            long now = new Date().getTime();
            cached.setUpdatedTime(now);
            dao.insert(cached);
        }
    }

    public void updateCompletedStorySeen(long storyId, boolean isSeen) {
        CachedStoryDao dao = cachedStoryDao();
        // Unlike the other updates, this bypasses the TTL check, so an expired row can still be
        // updated; zero or several matches change nothing.
        List<CachedStory> stories = dao.queryBuilder().where(CachedStoryDao.Properties.StoryId.eq(storyId)).list();

        if (stories.size() == 1) {
            CachedStory cached = stories.get(0);
            cached.setSeen(isSeen);
            dao.update(cached);
        }
    }

    public StoryComplete cachedCompletedStory(long storyId) {
        StoryComplete sc = null;
        CachedStory story = cachedStory(storyId);
        if (story != null) {
            sc = new StoryComplete(story);
        }
        return sc;
    }

    public CachedStory cachedStory(long storyId) {
        CachedStory story = null;
        CachedStoryDao dao = cachedStoryDao();
        List<CachedStory> stories = dao.queryBuilder().where(CachedStoryDao.Properties.StoryId.eq(storyId)).list();

        if (stories.size() == 1) {
            CachedStory cached = stories.get(0);
            if (CacheUtils.isValidTTL(cached.getUpdatedTime())) {
                story = cached;
            } else {
                // An expired row is removed during the read, and null is returned as if it had
                // never been cached.
                dao.delete(cached);
            }
        }
        return story;
    }

    public void setCompletedStoryFavorite(long storyId, boolean fav) {
        // Missing or expired stories are left alone; an expired one is also deleted by this
        // lookup.
        CachedStory story = cachedStory(storyId);

        if (story != null) {
            story.setFavorite(fav);
            CachedStoryDao dao = cachedStoryDao();
            dao.update(story);
        }
    }

    public void setCompletedStoryLike(long storyId, boolean like) {
        CachedStory story = cachedStory(storyId);

        if (story != null) {
            story.setLike(like);
            CachedStoryDao dao = cachedStoryDao();
            dao.update(story);
        }
    }

    private CachedStoryDao cachedStoryDao() {
        return DrawStoryApp.getSession().getCachedStoryDao();
    }

}
