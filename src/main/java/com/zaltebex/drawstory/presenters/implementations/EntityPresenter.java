/*
 * Sends a share request for one entity through the game service and reports back asynchronously. A
 * 201 reply calls the view's success method. Any other status goes first to the view's generic
 * error handler and falls back to the share error. A transport failure goes straight to the share
 * error. With a null view the outcome is dropped.
 */
package com.zaltebex.drawstory.presenters.implementations;

import com.zaltebex.drawstory.api.APIManager;
import com.zaltebex.drawstory.views.interfaces.IEntityView;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shares (reposts) a story or status for the screen showing it, and answers that screen.
 */
public class EntityPresenter {

    public void shareEntity(long entityId, final IEntityView view) {
        Call<ResponseBody> call = APIManager.getInstance().gameService().shareEntity(entityId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Share succeeds only on 201 (created), like the other entity POSTs.
                if (response.code() == 201) {
                    if (view != null) {
                        view.handleShareSuccess();
                    }
                } else {
                    if (view != null) {
                        // A false return means the generic handler did not deal with this status,
                        // so the share-specific error is shown instead.
                        if (!view.handleGenericError(response.code(), response.errorBody())) {
                            view.handleShareError();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (view != null) {
                    view.handleShareError();
                }
            }
        });
    }
}
