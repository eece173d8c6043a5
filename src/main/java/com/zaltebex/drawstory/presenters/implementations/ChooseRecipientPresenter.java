/*
 * Sends the story actions of the recipient-choice screen to the game service. The actions are
 * starting a story and submitting a drawing or phrase turn addressed to a next player. Counter
 * reads and increments are passed on to a CountersPresenter. Each request ends in the view's
 * matching complete or failed callback. A non-success status is first offered to the view's
 * handleGenericError, and the failed callback fires only when that returns false. The same view is
 * also passed to PlayersPresenter.
 */
package com.zaltebex.drawstory.presenters.implementations;

import com.zaltebex.drawstory.api.APIManager;
import com.zaltebex.drawstory.api.drawstory.StartStoryParams;
import com.zaltebex.drawstory.api.drawstory.StartStoryResponse;
import com.zaltebex.drawstory.api.drawstory.StoryTurnParams;
import com.zaltebex.drawstory.model.analytics.AnalyticsManager;
import com.zaltebex.drawstory.presenters.interfaces.IChooseRecipientPresenter;
import com.zaltebex.drawstory.views.interfaces.IChooseRecipientView;
import com.zaltebex.drawstory.views.interfaces.ICounterView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChooseRecipientPresenter extends PlayersPresenter implements IChooseRecipientPresenter {

    /**
     * Holds the view with its IChooseRecipientView type, so the callbacks below can reach the
     * story-specific methods.
     */
    protected IChooseRecipientView view;
    private CountersPresenter countersPresenter;

    public ChooseRecipientPresenter(IChooseRecipientView view) {
        super(view);
        this.view = view;
        this.countersPresenter = new CountersPresenter();
    }

    @Override
    public void startNewStory(String text, Long nextPlayerId) {

        StartStoryParams startStoryParams = new StartStoryParams(text, nextPlayerId);
        Call<StartStoryResponse> call = APIManager.getInstance().gameService().startStory(startStoryParams);
        call.enqueue(new Callback<StartStoryResponse>() {
            @Override
            public void onResponse(Call<StartStoryResponse> call, Response<StartStoryResponse> response) {
                // Starting a story succeeds only on 201, and the Story_started event is logged
                // only in that case.
                if (response.code() == 201) {
                    AnalyticsManager.getInstance().logEvent("Story_started");
                    if (ChooseRecipientPresenter.this.view != null) {
                        ChooseRecipientPresenter.this.view.handleStartStoryComplete();
                    }
                } else {
                    if (ChooseRecipientPresenter.this.view != null) {
                        if (!ChooseRecipientPresenter.this.view.handleGenericError(response.code(), response.errorBody())) {
                            ChooseRecipientPresenter.this.view.handleStartStoryFailed();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<StartStoryResponse> call, Throwable t) {
                // A transport failure skips handleGenericError and goes straight to the failed
                // callback.
                if (ChooseRecipientPresenter.this.view != null) {
                    ChooseRecipientPresenter.this.view.handleStartStoryFailed();
                }
            }
        });
    }

    @Override
    public void takeDrawingTurn(long storyId, int turn, String uri, Long nextPlayerId) {

        // NB we need to pass the next turn ID not the current one
        int turnId = turn + 1;
        // A drawing turn sends no text and an image URI; the turn id is one past the given turn,
        // e.g. turn 3 sends 4.
        StoryTurnParams turnParams = new StoryTurnParams(null, uri, nextPlayerId);
        Call<ResponseBody> call = APIManager.getInstance().gameService().takeStoryTurn(storyId, turnId, turnParams);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (ChooseRecipientPresenter.this.view != null) {
                    // Success here is 204, unlike the 201 used when starting a story.
                    if (response.code() == 204) {
                        ChooseRecipientPresenter.this.view.handleDrawingTurnComplete();
                    } else {
                        if (!ChooseRecipientPresenter.this.view.handleGenericError(response.code(), response.errorBody())) {
                            ChooseRecipientPresenter.this.view.handleDrawingTurnFailed();
                        }
                    }
                }
                // The body is closed even when the view is null, so the response is released
                // either way.
                if (response.body() != null) {
                    response.body().close();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (ChooseRecipientPresenter.this.view != null) {
                    ChooseRecipientPresenter.this.view.handleDrawingTurnFailed();
                }
            }
        });
        // The analytics event is logged as soon as the request is enqueued, before any response,
        // so it is recorded whether or not the turn succeeds.
        Map<String, String> params = new HashMap<>();
        params.put("type", "drawing");
        AnalyticsManager.getInstance().logEvent("Finish_story_turn", params);
    }

    @Override
    public void takePhraseTurn(long storyId, int turn, String text, Long nextPlayerId) {

        // NB we need to pass the next turn ID not the current one
        int turnId = turn + 1;
        // The phrase turn mirrors the drawing turn, with text set and the URI null.
        StoryTurnParams turnParams = new StoryTurnParams(text, null, nextPlayerId);
        Call<ResponseBody> call = APIManager.getInstance().gameService().takeStoryTurn(storyId, turnId, turnParams);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (ChooseRecipientPresenter.this.view != null) {
                    if (response.code() == 204) {
                        ChooseRecipientPresenter.this.view.handlePhraseTurnComplete();
                    } else {
                        if (!ChooseRecipientPresenter.this.view.handleGenericError(response.code(), response.errorBody())) {
                            ChooseRecipientPresenter.this.view.handlePhraseTurnFailed();
                        }
                    }
                }
                if (response.body() != null) {
                    response.body().close();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (ChooseRecipientPresenter.this.view != null) {
                    ChooseRecipientPresenter.this.view.handlePhraseTurnFailed();
                }
            }
        });
        // As with drawings, this event is logged before the outcome is known, tagged with the
        // phrase type.
        Map<String, String> params = new HashMap<>();
        params.put("type", "phrase");
        AnalyticsManager.getInstance().logEvent("Finish_story_turn", params);
    }

    @Override
    public void getCounter(String counterName, ICounterView view) {
        // The result goes to the view passed in, which need not be this presenter's own view.
        this.countersPresenter.getCounter(counterName, view);
    }

    @Override
    public void incCounter(String counterName, ICounterView view) {
        // This maps to the counters presenter's incrementCounter, and the result goes to the given
        // view.
        this.countersPresenter.incrementCounter(counterName, view);
    }
}
