/*
 * Holds a process-wide list of pending stories in memory, starting empty. setPendingStories keeps
 * the caller's list itself, so clearPendingStories then empties that same list.
 */
package com.zaltebex.drawstory.model.entities;

import java.util.ArrayList;
import java.util.List;

public class PendingStoryCache {

    private static PendingStoryCache instance = new PendingStoryCache();
    private List<PendingStory> pendingStories;

    public static PendingStoryCache getInstance() {
        return instance;
    }

    private PendingStoryCache() {
        pendingStories = new ArrayList<>();
    }

    public void setPendingStories(List<PendingStory> pendingStories) {
        this.pendingStories = pendingStories;
    }

    public List<PendingStory> getPendingStories() {
        return pendingStories;
    }

    public void clearPendingStories() {
        pendingStories.clear();
    }
}
