/*
 * Sends the final phrase guess for a story and passes on a pending story. It also forwards FTUE
 * counter requests and story reports to helper presenters, and every helper call is given the same
 * view. Both network calls count only 204 as success and report the outcome through view
 * callbacks.
 */
package com.zaltebex.drawstory.presenters.implementations;

import com.zaltebex.drawstory.api.APIManager;
import com.zaltebex.drawstory.api.drawstory.FinalStoryTurnParams;
import com.zaltebex.drawstory.presenters.interfaces.IGuessDrawingPresenter;
import com.zaltebex.drawstory.views.interfaces.IGuessDrawingView;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GuessDrawingPresenter implements IGuessDrawingPresenter {

    private IGuessDrawingView view;
    private CountersPresenter countersPresenter;
    private ReportingPresenter reportingPresenter;

    public GuessDrawingPresenter(IGuessDrawingView view) {
        this.view = view;
        countersPresenter = new CountersPresenter();
        reportingPresenter = new ReportingPresenter();
    }

    @Override
    public void takeFinalPhraseTurn(long storyId, int turnId, String phrase) {
        // The request uses turnId plus one; for example, turnId 4 is sent as turn 5.
        int turn = turnId+1;

        Call<ResponseBody> call = APIManager.getInstance().gameService().takeFinalStoryTurn(storyId, turn, new FinalStoryTurnParams(phrase));

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (view != null) {
                    // Only 204 succeeds. Other statuses go to handleGenericError first, with
                    // handlePhraseTurnError as the fallback.
                    if(response.code() == 204) {
                        view.handlePhraseTurnSuccess();
                    }else{
                        if(!view.handleGenericError(response.code(), response.errorBody())) {
                            view.handlePhraseTurnError();
                        }
                    }
                }
                // The body is closed whether or not the view exists, releasing the response if one
                // was returned.
                if(response.body() != null) {
                    response.body().close();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (view != null) {
                    view.handlePhraseTurnError();
                }
            }
        });
    }

    @Override
    public void getFTUECounter(String counter) {
        // The counter name is passed through unchanged, and CountersPresenter reports the value to
        // this view.
        countersPresenter.getCounter(counter, view);
    }

    @Override
    public void incFTUECounter(String counter) {
        countersPresenter.incrementCounter(counter, view);
    }

    @Override
    public void report(long storyId, int reason) {
        // storyId and reason are passed to ReportingPresenter as given, and the outcome is
        // reported to this view.
        reportingPresenter.report(storyId, reason, view);
    }

    @Override
    public void passPendingStory(long storyId) {
        Call<ResponseBody> call = APIManager.getInstance().gameService().passTurn(storyId);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Any status other than 204, including other 2xx codes, is reported as false.
                // handleGenericError is not consulted here.
                if(view != null) {
                    if(response.code() == 204) {
                        view.storyPassComplete(true);
                    }else{
                        view.storyPassComplete(false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if(view != null){
                    view.storyPassComplete(false);
                }
            }
        });
    }
}
