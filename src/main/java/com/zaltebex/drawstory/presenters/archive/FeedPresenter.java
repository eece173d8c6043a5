/*
 * Connects a feed screen to pending stories from two sources. One source is the shared in-memory
 * cache, which is handed to the view and then emptied. The other is a network request whose result
 * goes to the view as an update. Both paths talk to the view only when it is non-null. The network
 * path reports a non-200 status and a transport error through the same failure call.
 */
package com.zaltebex.drawstory.presenters.archive;

import com.zaltebex.drawstory.api.APIManager;
import com.zaltebex.drawstory.api.drawstory.PendingStoriesResponse;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.archive.feed.FeedItem;
import com.zaltebex.drawstory.model.archive.player.PlayerCache;
import com.zaltebex.drawstory.model.entities.PendingStory;
import com.zaltebex.drawstory.model.entities.PendingStoryCache;
import com.zaltebex.drawstory.presenters.interfaces.IFeedPresenter;
import com.zaltebex.drawstory.views.interfaces.IFeedView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedPresenter implements IFeedPresenter {

    private IFeedView feedView;

    public FeedPresenter(IFeedView feedView) {
        this.feedView = feedView;
    }

    @Override
    public void fetchCachedFeed() {
    }

    @Override
    public void fetchFeed(String paginator) {
    }

    @Override
    public void refreshFeed(String since) {
    }

    @Override
    public void fetchRewardedPendingStories() {
    }

    @Override
    public void fetchPendingStories() {

        // With a null view the cache is neither read nor cleared, so its stories wait for a later
        // call.
        if (feedView != null) {
            List<PendingStory> stories = PendingStoryCache.getInstance().getPendingStories();
                    feedView.addPendingStories(stories);
            // Clearing right after the hand-off means a batch placed in the cache reaches the view
            // once; a second call with no refill in between gets what the cache holds after
            // clearing.
            PendingStoryCache.getInstance().clearPendingStories();
        }
    }

    @Override
    public void refreshPendingStories() {

        // The call is enqueued, so this method returns at once and the view hears back later from
        // one of the two callbacks.
        Call<PendingStoriesResponse> call = APIManager.getInstance().gameService().pendingStories();

        call.enqueue(new Callback<PendingStoriesResponse>() {
            @Override
            public void onResponse(Call<PendingStoriesResponse> call, Response<PendingStoriesResponse> response) {
                // Only exactly 200 counts as success; any other status, such as 204 or 500, takes
                // the failure branch.
                if (response.code() == 200) {
                    List<PendingStory> stories = response.body().getPendingStories().getItems();
                    if (feedView != null) {
                        feedView.updatePendingStories(stories);
                    }
                } else if (feedView != null) {
                    feedView.fetchPendingStoriesFailed();
                }
            }

            @Override
            public void onFailure(Call<PendingStoriesResponse> call, Throwable t) {
                if (feedView != null) {
                    feedView.fetchPendingStoriesFailed();
                }
            }
        });
    }

    @Override
    public void fetchQuickTurn() {
    }

    @Override
    public void removeFeedItem(long identifier) {
    }

    @Override
    public void removePendingStory(long storyId) {
    }

    private List<FeedItem> stripUnsupportedFeedItemTypes(List<FeedItem> feedItems) {

        List<FeedItem> deletes = new ArrayList<>();
        for (FeedItem feedItem : feedItems) {
            if (!feedItem.getType().equals(Constants.FEED_ITEM_COMPLETED_STORY_TYPE)) {
                deletes.add(feedItem);
            }
        }
        feedItems.removeAll(deletes);
        return feedItems;
    }

    public void fetchPlayers(List<Long> ids) {
        PlayerCache playerCache = new PlayerCache();
    }
}
