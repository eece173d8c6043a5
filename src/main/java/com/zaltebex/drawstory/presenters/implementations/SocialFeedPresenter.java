/*
 * Supplies the social feed screen with pending stories, feed items and a quick turn. Pending
 * stories come either from PendingStoryCache, which is emptied once handed over, or from the game
 * service. The feed is first shown from local caches, then paged backwards with fetchFeed
 * (appended, using a `next` cursor) or refreshed with refreshFeed (prepended, using a `since`
 * cursor). Both network paths share one hand-written JSON parser that stores the cursors and item
 * IDs in FeedCache and the stories in StoryCache. Players for status items are fetched through
 * PlayerCache and pushed to the view by their own callback, apart from the list of items.
 */
package com.zaltebex.drawstory.presenters.implementations;

import android.util.Log;

import com.google.gson.Gson;
import com.zaltebex.drawstory.api.APIManager;
import com.zaltebex.drawstory.api.drawstory.MoreStoriesResponse;
import com.zaltebex.drawstory.api.drawstory.PendingStoriesResponse;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.archive.feed.FeedItem;
import com.zaltebex.drawstory.model.archive.player.PlayerCache;
import com.zaltebex.drawstory.model.entities.AbstractEntity;
import com.zaltebex.drawstory.model.entities.FeedCache;
import com.zaltebex.drawstory.model.entities.PendingStory;
import com.zaltebex.drawstory.model.entities.PendingStoryCache;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.model.entities.Story;
import com.zaltebex.drawstory.model.entities.StoryCache;
import com.zaltebex.drawstory.presenters.interfaces.IFeedPresenter;
import com.zaltebex.drawstory.utils.DrawStoryUtils;
import com.zaltebex.drawstory.views.interfaces.IFeedView;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SocialFeedPresenter implements IFeedPresenter {
    /**
     * Target of every result; all callbacks check it for null.
     */
    private IFeedView feedView;

    public SocialFeedPresenter(IFeedView feedView) {
        this.feedView = feedView;
    }

    @Override
    public void fetchPendingStories() {
        if (feedView != null) {
            List<PendingStory> stories = PendingStoryCache.getInstance().getPendingStories();
            feedView.addPendingStories(stories);
            PendingStoryCache.getInstance().clearPendingStories();
        }
    }

    @Override
    public void refreshPendingStories() {
        // The result goes through updatePendingStories, whereas fetchPendingStories uses
        // addPendingStories; any non-200 code and a network failure both end in
        // fetchPendingStoriesFailed.
        Call<PendingStoriesResponse> call = APIManager.getInstance().gameService().pendingStories();
        call.enqueue(new Callback<PendingStoriesResponse>() {
            @Override
            public void onResponse(Call<PendingStoriesResponse> call, Response<PendingStoriesResponse> response) {
                if (response.code() == 200) {
                    List<PendingStory> pendingStories = response.body().getPendingStories().getItems();
                    if (feedView != null) {
                        feedView.updatePendingStories(pendingStories);
                    }
                } else {
                    if (feedView != null) {
                        feedView.fetchPendingStoriesFailed();
                    }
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
    public void removePendingStory(long id) {
    }

    @Override
    public void fetchRewardedPendingStories() {
        // Same view callbacks as refreshPendingStories, but the items sit at the top level of the
        // body instead of under a nested pending-stories object.
        Call<MoreStoriesResponse> call = APIManager.getInstance().gameService().morePendingStories();
        call.enqueue(new Callback<MoreStoriesResponse>() {
            @Override
            public void onResponse(Call<MoreStoriesResponse> call, Response<MoreStoriesResponse> response) {
                if (response.code() == 200) {
                    List<PendingStory> pendingStories = response.body().getItems();
                    if (feedView != null) {
                        feedView.updatePendingStories(pendingStories);
                    }
                } else {
                    if (feedView != null) {
                        feedView.fetchPendingStoriesFailed();
                    }
                }
            }

            @Override
            public void onFailure(Call<MoreStoriesResponse> call, Throwable t) {
                if (feedView != null) {
                    feedView.fetchPendingStoriesFailed();
                }
            }
        });
    }

    @Override
    public void fetchCachedFeed() {
        String since = FeedCache.getInstance().cachedSince();
        List<Long> feedCache = FeedCache.getInstance().cachedAbstractEntityIds();

        List<Story> cachedStories = StoryCache.getInstance().cachedStories(feedCache);
        List<AbstractEntity> feedItems = new ArrayList<>();
        // Only Story objects go into this list, so status items are not part of the locally cached
        // feed.
        feedItems.addAll(cachedStories);

        if (feedView != null) {
            // `since` goes with the items so the view can later pass it to refreshFeed.
            feedView.updateFeedViaLocalCache(feedItems, since);
        }
    }

    @Override
    public void fetchFeed(String next) {
        // `next` selects the older page. On a 200 the body is parsed and cached; a null result
        // means parsing failed and is reported as fetchFeedFailed.
        Call<ResponseBody> call = APIManager.getInstance().gameService().socialFeed(next);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 200) {
                    List<AbstractEntity> feedItems = parsedAndCachedFeedItems(response);
                    if (feedItems != null) {
                        if (feedView != null) {
                            feedView.appendFeedItems(feedItems);
                        }
                    } else {
                        if (feedView != null) {
                            feedView.fetchFeedFailed();
                        }
                    }
                } else {
                    if (feedView != null) {
                        // The view first tries to handle the error from its code and body;
                        // fetchFeedFailed fires only if handleGenericError returns false.
                        if (!feedView.handleGenericError(response.code(), response.errorBody())) {
                            feedView.fetchFeedFailed();
                        }
                    }
                    // Guards the close, since the body may be null here.
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (feedView != null) {
                    feedView.fetchFeedFailed();
                }
            }
        });
    }

    @Override
    public void refreshFeed(String since) {
        // Same flow as fetchFeed, but keyed by the `since` cursor, with the new items put before
        // the existing ones.
        Call<ResponseBody> call = APIManager.getInstance().gameService().refreshSocialFeed(since);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 200) {
                    List<AbstractEntity> feedItems = parsedAndCachedFeedItems(response);
                    if (feedItems != null) {
                        if (feedView != null) {
                            feedView.prependFeedItems(feedItems);
                        }
                    } else {
                        if (feedView != null) {
                            feedView.fetchFeedFailed();
                        }
                    }
                } else {
                    if (feedView != null) {
                        if (!feedView.handleGenericError(response.code(), response.errorBody())) {
                            feedView.fetchFeedFailed();
                        }
                    }
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (feedView != null) {
                    feedView.fetchFeedFailed();
                }
            }
        });
    }

    @Override
    public void removeFeedItem(long id) {
        // Both caches are keyed by the same ID, so the item disappears from the feed ID list and
        // from the story store together.
        FeedCache.getInstance().removeCachedAbstractEntityId(id);
        StoryCache.getInstance().removeCachedStory(id);
    }

    /**
     * Parses the whole body, updates the caches and returns the items in response order; returns
     * null on any JSONException or IOException, including one thrown while reading the body.
     */
    private List<AbstractEntity> parsedAndCachedFeedItems(Response<ResponseBody> response) {
        List<AbstractEntity> feedItems;

        try {
            JSONObject jsonObject = new JSONObject(response.body().string());
            // The "feed" object and its "items" array are required, and a missing one throws and
            // yields null; "paginator" and "since" are optional.
            JSONObject feed = jsonObject.getJSONObject("feed");
            String next = null;
            String since = null;
            // Normalise the numeric cursors to plain (non-exponent) notation
            if (feed.has("paginator")) {
                // For example, a cursor of "1.4E+9" becomes "1400000000".
                next = new BigDecimal(feed.getString("paginator")).toPlainString();
            }
            if (feed.has("since")) {
                since = new BigDecimal(feed.getString("since")).toPlainString();
            }

            JSONArray feedArray = feed.getJSONArray("items");

            feedItems = feedItems(feedArray);

            // A cursor is overwritten only when present, so an absent key keeps the previously
            // cached value.
            if (next != null) {
                FeedCache.getInstance().cachePaginator(next);
            }
            if (since != null) {
                FeedCache.getInstance().cacheSince(since);
            }

            // IDs of all kept items, statuses included, are cached, but only the stories are
            // stored in StoryCache below.
            FeedCache.getInstance().cacheAbstractEntityIds(feedItems);

            List<Story> stories = DrawStoryUtils.storiesFromAbstractEntities(feedItems);

            StoryCache.getInstance().cacheStories(stories);
        } catch (JSONException | IOException exception) {
            Log.d("***", "parsedAndCachedFeedItems exception: " + exception);
            feedItems = null;
        }

        return feedItems;
    }

    /**
     * Walks the array in order, so the returned list matches the server's order.
     */
    private List<AbstractEntity> feedItems(JSONArray storiesArray) {
        List<AbstractEntity> feedItems = new ArrayList<>();
        List<FeedItem> statuses = new ArrayList<>();
        // Each item has its own try, so one malformed entry is skipped without losing the rest.
        // Only items of type "StoryModel" and "PlayerStatusModel" are kept.
        for (int i = 0; i < storiesArray.length(); ++i) {
            try {
                JSONObject storyObject = storiesArray.getJSONObject(i);
                String type = storyObject.getString("type");
                if (type.equals(Constants.FEED_ITEM_COMPLETED_STORY_TYPE)) {
                    Story story = new Story(storyObject);
                    feedItems.add(story);
                } else if (type.equals(Constants.FEED_ITEM_STATUS_TYPE)) {
                    // Status items are parsed by Gson into FeedItem and go into both lists; the
                    // second list exists only to collect player IDs for the lookup below.
                    FeedItem status = new Gson().fromJson(storyObject.toString(), FeedItem.class);
                    feedItems.add(status);
                    statuses.add(status);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Status rows show their player, who is looked up here
        new PlayerCache().getPlayers(DrawStoryUtils.playerIdsFromFeedItems(statuses), new PlayerCache.GetPlayersResponse() {
            @Override
            public void getPlayersSuccess(List<Player> players) {
                if (feedView != null) {
                    feedView.updatePlayers(players);
                }
            }
        });

        return feedItems;
    }

    @Override
    public void fetchQuickTurn() {
        // Only the first returned item is used as the quick turn.
        Call<MoreStoriesResponse> call = APIManager.getInstance().gameService().quickTurn();
        call.enqueue(new Callback<MoreStoriesResponse>() {
            @Override
            public void onResponse(Call<MoreStoriesResponse> call, Response<MoreStoriesResponse> response) {
                // The status code is not checked directly: a non-null body with at least one item
                // counts as success, and any other outcome reports an error with a null argument.
                if (response.body() != null && response.body().getItems().size() > 0) {
                    if (feedView != null) {
                        feedView.fetchQuickTurnSuccess(response.body().getItems().get(0));
                    }
                } else {
                    if (feedView != null) {
                        feedView.fetchQuickTurnError(null);
                    }
                }
            }

            @Override
            public void onFailure(Call<MoreStoriesResponse> call, Throwable t) {
                if (feedView != null) {
                    feedView.fetchQuickTurnError(null);
                }
            }
        });
    }
}
