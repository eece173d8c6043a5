/*
 * Loads a player's favourites in stages. A paged request returns feed item ids and pagination, and
 * the view gets these first. The ids are then turned into feed items, taking cached ones from
 * FeedItemCache and fetching only the rest from the server. Finally the players named in those
 * items are looked up through PlayerCache and passed to the view. Each stage starts from the
 * previous stage's success callback, so a failure stops the chain and the view gets
 * fetchFavouritesError, unless handleGenericError has already dealt with the status.
 */
package com.zaltebex.drawstory.presenters.implementations;

import com.zaltebex.drawstory.api.APIManager;
import com.zaltebex.drawstory.api.drawstory.FeedEntitiesResponse;
import com.zaltebex.drawstory.api.drawstory.GetFavouritesResponse;
import com.zaltebex.drawstory.api.drawstory.MultiEntitiesParams;
import com.zaltebex.drawstory.model.archive.feed.FeedItem;
import com.zaltebex.drawstory.model.archive.feed.FeedItemCache;
import com.zaltebex.drawstory.model.archive.player.PlayerCache;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.presenters.interfaces.IFavouritesPresenter;
import com.zaltebex.drawstory.utils.DrawStoryUtils;
import com.zaltebex.drawstory.views.interfaces.IFavouritesView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavouritesPresenter implements IFavouritesPresenter {

    /**
     * Receives every result; each callback checks it for null before calling it.
     */
    private IFavouritesView view;

    public FavouritesPresenter(IFavouritesView view) {
        this.view = view;
    }

    @Override
    public void fetchFavourites(long playerId, int page, int batchSize) {
        Call<GetFavouritesResponse> call = APIManager.getInstance().gameService().favourites(playerId, page, batchSize);
        call.enqueue(new Callback<GetFavouritesResponse>() {
            @Override
            public void onResponse(Call<GetFavouritesResponse> call, Response<GetFavouritesResponse> response) {
                if(view != null) {
                    // Only 200 counts as success. The same result id list goes to the view and
                    // then to fetchFeedItems, which removes entries from it.
                    if (response.code() == 200) {
                        view.getFavouritesSuccess(response.body().getResults(), response.body().getPagination());
                        fetchFeedItems(response.body().getResults());
                    }else{
                        if(!view.handleGenericError(response.code(), response.errorBody())) {
                            view.fetchFavouritesError();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GetFavouritesResponse> call, Throwable t) {
                if(view != null) {
                    view.fetchFavouritesError();
                }
            }
        });
    }

    /**
     * Splits the ids into cached and uncached ones. For ids [1,2,3] where only 2 is cached,
     * feedItems holds item 2, feedIDs shrinks to [1,3], and only those two are requested. The
     * removal changes the list the caller passed in.
     */
    private void fetchFeedItems(List<Long> feedIDs){
        List<FeedItem> feedItems = FeedItemCache.getInstance().getCachedFeedItems(feedIDs);
        List<Long> cachedIds = DrawStoryUtils.itemIdsFromFeedItems(feedItems);
        feedIDs.removeAll(cachedIds);
        if(feedIDs.size() > 0) {
            Call<FeedEntitiesResponse> call = APIManager.getInstance().gameService().feedEntities(new MultiEntitiesParams(feedIDs));
            call.enqueue(new Callback<FeedEntitiesResponse>() {
                @Override
                public void onResponse(Call<FeedEntitiesResponse> call, Response<FeedEntitiesResponse> response) {
                    if (view != null) {
                        if (response.code() == 200) {
                            List<FeedItem> newFeedItems = response.body().entitiesAsFeedItems();
                            // Fetched items are appended after the cached ones, so the view gets
                            // cached items first and then fetched ones, not the order of the
                            // original ids.
                            feedItems.addAll(newFeedItems);
                            view.addFavourites(feedItems);
                            // Player ids are taken from the combined list, so players of cached
                            // items are looked up too.
                            fetchPlayers(DrawStoryUtils.playerIdsFromFeedItems(feedItems));
                        }else{
                            if(!view.handleGenericError(response.code(), response.errorBody())) {
                                view.fetchFavouritesError();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<FeedEntitiesResponse> call, Throwable t) {
                    if (view != null) {
                        view.fetchFavouritesError();
                    }
                }
            });
        }else{
            // Reached when every id was cached or the list was empty. No request is made, and the
            // view is updated at once in the caller's thread.
            if(view != null) {
                view.addFavourites(feedItems);
                fetchPlayers(DrawStoryUtils.playerIdsFromFeedItems(feedItems));
            }
        }
    }

    public void fetchPlayers(List<Long> playerIds){
        // A new PlayerCache is made on each call. This callback handles only success, so
        // updatePlayers is the only view call this stage makes.
        new PlayerCache().getPlayers(playerIds, new PlayerCache.GetPlayersResponse() {
            @Override
            public void getPlayersSuccess(List<Player> players) {
                if (view != null) {
                    view.updatePlayers(players);
                }
            }
        });
    }
}
