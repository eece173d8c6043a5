/*
 * Keeps stories in the local greenDAO Story table through one shared instance, fetching the
 * StoryDao from the application session on every call. Stories are matched by their identifier.
 * Caching inserts only unseen identifiers, and lookups query by identifier in batches of at most
 * 500, returning results ordered by fd, largest first.
 */
package com.zaltebex.drawstory.model.entities;

import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.utils.ArrayUtils;
import com.zaltebex.drawstory.utils.DrawStoryUtils;

import java.util.ArrayList;
import java.util.List;

public class StoryCache {

    private static StoryCache instance = new StoryCache();

    public static StoryCache  getInstance() {
        return instance;
    }

    public void cacheStories(List<Story> stories) {
        StoryDao storyDao = storyDao();

        // Loads every stored story to collect the known identifiers. Stories already in the table
        // are skipped, not updated, and duplicates inside the incoming list are not checked
        // against each other.
        List<Story> allStories = storyDao.queryBuilder().list();
        List<Long> allStoriesIds = DrawStoryUtils.itemIdsFromStories(allStories);

        List<Story> storiesToInsert = new ArrayList<>();
        for (Story story : stories) {
            if (!allStoriesIds.contains(story.getIdentifier())) {
                storiesToInsert.add(story);
            }
        }
        storyDao.insertInTx(storiesToInsert);
    }

    public List<Story> cachedStories(List<Long> storyIds) {

        DrawStoryUtils.removeDuplicatesInLongList(storyIds);

        List<Story> matchingStories;

        // Caps how many ids are bound in a single IN clause; for example, 1,200 ids run as three
        // queries of 500, 500 and 200.
        final int batchSize = 500;

        if (storyIds.size() <= batchSize) {
            matchingStories = storyDao().queryBuilder().where(StoryDao.Properties.Identifier
                    .in(storyIds)).orderDesc(StoryDao.Properties.Fd).list();
        } else {
            // Query in batches, then sort the combined result
            List<List<Long>> storyIdBatches = ArrayUtils.<Long>listToBatches(storyIds, batchSize);

            matchingStories = new ArrayList<>();
            for (List<Long> storyIdsBatch : storyIdBatches) {
                List<Story> batchMatchedStories = storyDao().queryBuilder().where
                        (StoryDao.Properties.Identifier.in(storyIdsBatch)).list();
                matchingStories.addAll(batchMatchedStories);
            }

            DrawStoryUtils.sortStoriesByFeedDateDescending(matchingStories);
        }

        return matchingStories;
    }

    public Story cachedStory(long storyId) {
        List<Long> storyIds = new ArrayList<>();
        storyIds.add(storyId);
        List<Story> matchingStories = cachedStories(storyIds);
        // Returns null both when no row matches and when more than one row shares the identifier.
        return matchingStories.size() == 1 ? matchingStories.get(0) : null;
    }

    public void removeCachedStory(long storyId) {
        Story story = cachedStory(storyId);
        if (story != null) {
            storyDao().delete(story);
        }
    }

    public void updateStory(Story story) {
        storyDao().update(story);
    }

    public void clearCache() {
        storyDao().deleteAll();
    }

    private StoryDao storyDao() {
        return DrawStoryApp.getSession().getStoryDao();
    }
}
