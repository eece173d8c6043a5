/*
 * Searches players by a text query with cursor paging, and lets the view follow or unfollow the
 * players it shows. The found players in a search response are turned into Player objects and
 * passed to the view along with the paginator string for the next page. Follow and unfollow are
 * forwarded to a SocialPresenter created by this presenter, and the view is passed along so that
 * presenter can report back to it.
 */
package com.zaltebex.drawstory.presenters.implementations;

import com.zaltebex.drawstory.api.APIManager;
import com.zaltebex.drawstory.api.drawstory.PlayerSearchReponse;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.presenters.interfaces.IFindFriendsPresenter;
import com.zaltebex.drawstory.views.interfaces.IFindFriendsView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FindFriendsPresenter implements IFindFriendsPresenter {

    private IFindFriendsView view;
    private SocialPresenter socialPresenter;

    public FindFriendsPresenter(IFindFriendsView view) {
        this.view = view;
        socialPresenter = new SocialPresenter();
    }

    @Override
    public void search(String query, int limit, String paginator) {
        Call<PlayerSearchReponse> call = APIManager.getInstance().gameService().playerSearch(query, limit, paginator);

        call.enqueue(new Callback<PlayerSearchReponse>() {
            @Override
            public void onResponse(Call<PlayerSearchReponse> call, Response<PlayerSearchReponse> response) {
                if(view != null) {
                    // Non-200 responses go to handleGenericError first; the view gets
                    // handleSearchError only if that returns false.
                    if(response.code() == 200){
                        List<Player> players = playersFromFoundPlayers(response.body().getItems());
                        // The server's paginator is handed back so the caller can request the next
                        // page with it. This local hides the method parameter of the same name.
                        String paginator = response.body().getPaginator();
                        view.displayResults(players, paginator);
                    }else{
                        if(!view.handleGenericError(response.code(), response.errorBody())) {
                            view.handleSearchError();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<PlayerSearchReponse> call, Throwable t) {
                // Transport failures use the private helper, which does the same view null check
                // that the response path does inline.
                handleSearchError();
            }
        });
    }

    /**
     * Copies id and last-seen directly, and name and image from each entry's meta object. The
     * output keeps the input order, and an empty input gives an empty list.
     */
    private List<Player> playersFromFoundPlayers(List<PlayerSearchReponse.FoundPlayer> foundPlayers){
        List<Player> players = new ArrayList<>();
        for(PlayerSearchReponse.FoundPlayer foundPlayer : foundPlayers){
            Player player = new Player();
            player.setId(foundPlayer.getId());
            player.setLastSeen(foundPlayer.getLastSeen());
            player.setName(foundPlayer.getMeta().getName());
            player.setImage(foundPlayer.getMeta().getImage());
            players.add(player);
        }
        return players;
    }

    private void handleSearchError(){
        if(view != null) {
            view.handleSearchError();
        }
    }

    @Override
    public void followPlayer(long playerId) {
        // The view is passed along so SocialPresenter can report the follow outcome to it
        // directly.
        socialPresenter.followPlayer(view, playerId);
    }

    @Override
    public void unfollowPlayer(long playerId) {
        socialPresenter.unfollowPlayer(view, playerId);
    }
}
