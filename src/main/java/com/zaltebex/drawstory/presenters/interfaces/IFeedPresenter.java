/*
 * Declares the feed calls: quick turn, cached feed, cursor-based fetch and refresh, pending
 * stories, and removing single entries.
 */
package com.zaltebex.drawstory.presenters.interfaces;

public interface IFeedPresenter {

    void fetchQuickTurn();

    void fetchCachedFeed();

    void fetchFeed(String cursor);

    void refreshFeed(String cursor);

    void fetchPendingStories();

    void refreshPendingStories();

    void fetchRewardedPendingStories();

    void removeFeedItem(long storyId);

    void removePendingStory(long storyId);

}
