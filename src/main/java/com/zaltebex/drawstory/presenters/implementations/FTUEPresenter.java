/*
 * Sets the player's display name during first-run setup and gives access to counters. On status
 * 200 the name returned by the server is written to the current player, with null turned into an
 * empty string, before the view is told of success. Other statuses and failed calls go to
 * setNameFailed.
 */
package com.zaltebex.drawstory.presenters.implementations;

import com.zaltebex.drawstory.api.APIManager;
import com.zaltebex.drawstory.api.drawstory.ProfileNameParams;
import com.zaltebex.drawstory.api.drawstory.ProfileResponse;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.presenters.interfaces.IFTUEPresenter;
import com.zaltebex.drawstory.views.interfaces.ICounterView;
import com.zaltebex.drawstory.views.interfaces.IFTUEView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FTUEPresenter implements IFTUEPresenter {

    private IFTUEView view;
    private CountersPresenter countersPresenter;

    public FTUEPresenter(IFTUEView view) {
        this.view = view;
        countersPresenter = new CountersPresenter();
    }

    @Override
    public void editPlayerName(final long playerId, String newName) {
        Call<ProfileResponse> call = APIManager.getInstance().gameService().setProfileName(new ProfileNameParams(newName));
        call.enqueue(new Callback<ProfileResponse>() {
            @Override
            public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                if (response.code() == 200) {
                    // - update local player name
                    Player currentPlayer = Player.currentPlayer();
                    if (currentPlayer != null) {
                        String name = response.body().getMeta().getMeta().getName();
                        // The empty-string fallback keeps the local name non-null even when the
                        // response has no name.
                        if (name == null) {
                            name = "";
                        }
                        currentPlayer.setName(name);
                    }

                    if (view != null) {
                        view.setNameSuccess();
                    }
                } else {
                    if (view != null) {
                        view.setNameFailed();
                    }
                }
            }

            @Override
            public void onFailure(Call<ProfileResponse> call, Throwable t) {
                if (view != null) {
                    view.setNameFailed();
                }
            }
        });
    }

    /**
     * These counter methods take their own listener, which shadows the view field, so the caller
     * chooses which view receives the result.
     */
    @Override
    public void getCounter(String counter, ICounterView view) {
        countersPresenter.getCounter(counter, view);
    }

    @Override
    public void incCounter(String counter, ICounterView view) {
        countersPresenter.incrementCounter(counter, view);
    }
}
