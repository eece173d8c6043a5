/*
 * Reports one entity with a reason code, wrapped in ReportParams, through the game service, and
 * tells the view the outcome when the asynchronous call returns. A 204 reply is success. Other
 * statuses go to the view's generic error handler and, if it returns false, to the report error. A
 * network failure goes straight to the report error, and a null view drops every outcome.
 */
package com.zaltebex.drawstory.presenters.implementations;

import com.zaltebex.drawstory.api.APIManager;
import com.zaltebex.drawstory.api.drawstory.ReportParams;
import com.zaltebex.drawstory.views.interfaces.IReportingView;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reports a drawing, phrase, story or status for the screen showing it, and answers that screen.
 */
public class ReportingPresenter {

    public void report(long entityId, int reason, final IReportingView view) {
        Call<ResponseBody> call = APIManager.getInstance().gameService().report(entityId, new ReportParams(reason));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only 204 counts as success, as for reportProfile.
                if (response.code() == 204) {
                    if (view != null) {
                        view.entityReportSuccessful();
                    }
                } else {
                    if (view != null) {
                        // Only when handleGenericError returns false is the report-specific error
                        // shown, so the same status never produces two messages.
                        if (!view.handleGenericError(response.code(), response.errorBody())) {
                            view.entityReportError();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (view != null) {
                    view.entityReportError();
                }
            }
        });
    }
}
