/*
 * Fetches an in-progress story or a completed story by id and passes the parsed response to the
 * view, whose methods launch screens opened from a push. It also forwards reads and increments of
 * the social and follow FTUE counters to a CountersPresenter, using fixed Constants keys. Each
 * fetch ends in exactly one view call, either a launch or a failure.
 */
package com.zaltebex.drawstory.presenters.implementations;

import com.zaltebex.drawstory.api.APIManager;
import com.zaltebex.drawstory.api.drawstory.CompletedStoryResponse;
import com.zaltebex.drawstory.api.drawstory.GetStoryResponse;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.presenters.interfaces.IMenuPresenter;
import com.zaltebex.drawstory.views.interfaces.IMenuView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MenuPresenter implements IMenuPresenter {

    private IMenuView view;
    private CountersPresenter countersPresenter;

    public MenuPresenter(IMenuView view) {
        this.view = view;
        countersPresenter = new CountersPresenter();
    }

    @Override
    public void fetchStory(long storyId) {
        Call<GetStoryResponse> call = APIManager.getInstance().gameService().story(storyId);
        call.enqueue(new Callback<GetStoryResponse>() {
            @Override
            public void onResponse(Call<GetStoryResponse> call, Response<GetStoryResponse> response) {
                // Any non-200 status, including other success codes, counts as failure. There is
                // no handleGenericError step here, so the view only sees failedToFetchStoryTurn.
                if(response.code() == 200){
                    if (view != null) {
                        // The whole response object is passed on, so the view reads the story
                        // fields itself.
                        view.launchStoryTurnViewFromPush(response.body());
                    }
                }else{
                    if (view != null) {
                        view.failedToFetchStoryTurn();
                    }
                }
            }

            @Override
            public void onFailure(Call<GetStoryResponse> call, Throwable t) {
                if (view != null) {
                    view.failedToFetchStoryTurn();
                }
            }
        });
    }

    @Override
    public void fetchCompletedStory(long storyId) {
        Call<CompletedStoryResponse> call = APIManager.getInstance().gameService().completedStory(storyId);
        call.enqueue(new Callback<CompletedStoryResponse>() {
            @Override
            public void onResponse(Call<CompletedStoryResponse> call, Response<CompletedStoryResponse> response) {
                // Completed stories are handled the same way: 200 launches the screen, and any
                // other status or a transport failure reports failedToFetchCompletedStory.
                if(response.code() == 200){
                    if (view != null) {
                        view.launchCompletedStoryFromPush(response.body());
                    }
                }else{
                    if (view != null) {
                        view.failedToFetchCompletedStory();
                    }
                }
            }

            @Override
            public void onFailure(Call<CompletedStoryResponse> call, Throwable t) {
                if (view != null) {
                    view.failedToFetchCompletedStory();
                }
            }
        });
    }

    @Override
    public void getFTUESocialCount() {
        // Each getter and its incrementer use the same key, so a read reflects increments made
        // through this presenter.
        countersPresenter.getCounter(Constants.FTUE_SOCIAL, view);
    }

    @Override
    public void incFTUESocialCount() {
        countersPresenter.incrementCounter(Constants.FTUE_SOCIAL, view);
    }

    @Override
    public void getFTUEFollowCount() {
        countersPresenter.getCounter(Constants.FTUE_FOLLOW, view);
    }

    @Override
    public void incFTUEFollowCount() {
        countersPresenter.incrementCounter(Constants.FTUE_FOLLOW, view);
    }
}
