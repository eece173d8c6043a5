/*
 * Loads lists of players for a players screen and relays follow and unfollow actions. The friend
 * list comes straight from the in-memory FriendCache, sorted by name. Followers and following are
 * paged: the game service returns player IDs plus a paginator, and fetchPlayers turns those IDs
 * into Player objects through PlayerCache before the view sees them. Results reach the view
 * through handleGetPlayersSuccess with the page cursor, and failures through
 * handleGetPlayersFailed. Follow and unfollow go to a SocialPresenter together with this view.
 */
package com.zaltebex.drawstory.presenters.implementations;

import com.zaltebex.drawstory.api.APIManager;
import com.zaltebex.drawstory.api.drawstory.GetPlayersResponse;
import com.zaltebex.drawstory.model.archive.player.PlayerCache;
import com.zaltebex.drawstory.model.entities.FriendCache;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.presenters.interfaces.IPlayersPresenter;
import com.zaltebex.drawstory.views.interfaces.IPlayersView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlayersPresenter implements IPlayersPresenter {

    /**
     * Receives every result; each callback checks it for null, so with no view the results are
     * dropped.
     */
    private IPlayersView view;
    private SocialPresenter socialPresenter;

    public PlayersPresenter(IPlayersView view) {
        this.view = view;
        this.socialPresenter = new SocialPresenter();
    }

    /**
     * Resolves the IDs to players through a new PlayerCache and hands `next` to the view
     * unchanged, so the view can ask for the page after it; `next` is final because the anonymous
     * callback captures it.
     */
    public void fetchPlayers(List<Long> playerIds, final String next) {
        new PlayerCache().getPlayers(playerIds, new PlayerCache.GetPlayersResponse() {
            @Override
            public void getPlayersSuccess(List<Player> players) {
                if (view != null) {
                    view.handleGetPlayersSuccess(players, next);
                }
            }

            @Override
            public void getPlayersError() {
                if (view != null) {
                    view.handleGetPlayersFailed();
                }
            }
        });
    }

    @Override
    public void fetchFriends() {
        // Copies the in-memory friends into a new ArrayList, so the removal and sort below change
        // only this copy.
        List<Player> friends = new ArrayList<>(FriendCache.getInstance().friendsFromMemory());
        // Relies on Player equality; if the current player is not among the friends, the list is
        // left as it is.
        friends.remove(Player.currentPlayer());
        // Case-insensitive order by name, e.g. "alice", "Bob", "carol".
        Collections.sort(friends, new Comparator<Player>() {
            @Override
            public int compare(Player lhs, Player rhs) {
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        });
        if (view != null) {
            // The friend list is not paged, so the whole list is sent with a null cursor.
            view.handleGetPlayersSuccess(friends, null);
        }
    }

    @Override
    public void fetchFollowers(long id, String next, int limit) {
        // The first argument picks the relationship list; `next` is the page cursor and `limit`
        // the page size, both passed to the server as given.
        Call<GetPlayersResponse> call = APIManager.getInstance().gameService().friends("followers", id, next, limit);
        fetchPlayerIDs(call);
    }

    @Override
    public void fetchFollowing(long id, String next, int limit) {
        Call<GetPlayersResponse> call = APIManager.getInstance().gameService().friends("following", id, next, limit);
        fetchPlayerIDs(call);
    }

    /**
     * Shared by followers and following: the call runs asynchronously, and on a 200 the item IDs
     * and paginator from the body are chained into fetchPlayers, so the data reaches the view only
     * after a second lookup.
     */
    private void fetchPlayerIDs(Call<GetPlayersResponse> call) {
        call.enqueue(new Callback<GetPlayersResponse>() {
            @Override
            public void onResponse(Call<GetPlayersResponse> call, Response<GetPlayersResponse> response) {
                if (response.code() == 200) {
                    fetchPlayers(response.body().getItems(), response.body().getPaginator());
                } else {
                    if (view != null) {
                        // The view first tries to handle the error from its status code and body;
                        // handleGetPlayersFailed fires only when handleGenericError returns false.
                        if (!view.handleGenericError(response.code(), response.errorBody())) {
                            view.handleGetPlayersFailed();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GetPlayersResponse> call, Throwable t) {
                if (view != null) {
                    view.handleGetPlayersFailed();
                }
            }
        });
    }

    @Override
    public void followPlayer(long id) {
        // Passing this presenter's view makes SocialPresenter report follow results to the same
        // screen.
        this.socialPresenter.followPlayer(view, id);
    }

    @Override
    public void unfollowPlayer(long id) {
        this.socialPresenter.unfollowPlayer(view, id);
    }
}
