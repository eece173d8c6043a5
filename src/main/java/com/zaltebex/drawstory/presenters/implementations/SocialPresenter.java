/*
 * Follows and unfollows a player optimistically. SocialModel's following set is changed before the
 * request is sent. It is restored if the server returns anything other than the expected code or
 * the call fails. Requests run asynchronously through Retrofit's enqueue, so the view hears back
 * later. The view may be null, in which case only the model is updated. An analytics event is
 * logged before each request.
 */
package com.zaltebex.drawstory.presenters.implementations;

import com.zaltebex.drawstory.api.APIManager;
import com.zaltebex.drawstory.api.drawstory.FollowPlayerParams;
import com.zaltebex.drawstory.api.drawstory.FollowPlayerResponse;
import com.zaltebex.drawstory.model.analytics.AnalyticsManager;
import com.zaltebex.drawstory.model.social.SocialModel;
import com.zaltebex.drawstory.views.interfaces.ISocialView;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SocialPresenter {

    /**
     * The id is added locally first so the screen can reflect the follow at once. A 200 keeps it,
     * while any other code or a transport failure removes it again.
     */
    public void followPlayer(final ISocialView view, final long playerId) {

        AnalyticsManager.getInstance().logEvent("Follow");
        SocialModel.getInstance().addFollowingPlayerID(playerId);
        Call<FollowPlayerResponse> call = APIManager.getInstance().gameService().follow(new FollowPlayerParams(playerId));
        call.enqueue(new Callback<FollowPlayerResponse>() {
            @Override
            public void onResponse(Call<FollowPlayerResponse> call, Response<FollowPlayerResponse> response) {
                // Only exactly 200 counts as success here, so, for example, a 201 would take the
                // failure branch and undo the local follow.
                if (response.code()==200) {

                    // success
                    if (view!=null) {
                        view.playerFollowSuccess();
                    }
                } else {

                    // failed
                    SocialModel.getInstance().removeFollowingPlayerId(playerId);
                    if (view!=null) {
                        // handleGenericError gets the first chance at any non-200 code.
                        // playerFollowError is shown only when it returns false.
                        if (!view.handleGenericError(response.code(), response.errorBody())) {
                            view.playerFollowError();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<FollowPlayerResponse> call, Throwable t) {

                // failed
                SocialModel.getInstance().removeFollowingPlayerId(playerId);
                if (view!=null) {
                    // A transport failure has no response code, so the generic error handler is
                    // skipped and the specific error is shown directly.
                    view.playerFollowError();
                }
            }
        });
    }

    /**
     * This mirrors followPlayer: the id is removed up front and re-added on failure. Success here
     * is 204 rather than 200.
     */
    public void unfollowPlayer(final ISocialView view, final long playerId) {

        AnalyticsManager.getInstance().logEvent("Unfollow");
        SocialModel.getInstance().removeFollowingPlayerId(playerId);
        Call<ResponseBody> call = APIManager.getInstance().gameService().unfollow(playerId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code()==204) {

                    // success
                    if (view!=null) {
                        view.playerUnfollowSuccess();
                    }
                } else {

                    // failed
                    SocialModel.getInstance().addFollowingPlayerID(playerId);
                    if (view!=null) {
                        if (!view.handleGenericError(response.code(), response.errorBody())) {
                            view.playerUnfollowError();
                        }
                    }
                }

                // This runs after both the success and the error branch. It closes the streamed
                // ResponseBody so its connection is released.
                if (response.body()!=null) {
                    response.body().close();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                // failed
                SocialModel.getInstance().addFollowingPlayerID(playerId);
                if (view!=null) {
                    view.playerUnfollowError();
                }
            }
        });
    }
}
