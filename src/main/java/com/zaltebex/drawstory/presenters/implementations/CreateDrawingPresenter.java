/*
 * Handles the server calls a drawing screen makes: posting a status update with an image,
 * uploading a new profile image and passing a pending story turn, each reported back through
 * success or error callbacks on the view. A successful image upload also writes the returned image
 * into the locally stored friend record for the given player. Counter reads, increments and
 * content reports go to helper presenters together with the view. Every callback checks that the
 * view is not null before using it.
 */
package com.zaltebex.drawstory.presenters.implementations;

import com.zaltebex.drawstory.api.APIManager;
import com.zaltebex.drawstory.api.drawstory.ProfileImageParams;
import com.zaltebex.drawstory.api.drawstory.ProfileResponse;
import com.zaltebex.drawstory.api.drawstory.StatusUpdateParams;
import com.zaltebex.drawstory.api.drawstory.StatusUpdateResponse;
import com.zaltebex.drawstory.model.entities.FriendCache;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.presenters.interfaces.ICreateDrawingPresenter;
import com.zaltebex.drawstory.views.interfaces.ICreateDrawingView;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateDrawingPresenter implements ICreateDrawingPresenter {
    /**
     * Receives every callback and also serves as the listener for the counters and reporting
     * helpers.
     */
    private ICreateDrawingView view;
    private CountersPresenter countersPresenter;
    private ReportingPresenter reportingPresenter;

    public CreateDrawingPresenter(ICreateDrawingView view) {
        this.view = view;
        countersPresenter = new CountersPresenter();
        reportingPresenter = new ReportingPresenter();
    }

    @Override
    public void sendStatusUpdate(String status, String img) {
        StatusUpdateParams statusUpdateParams = new StatusUpdateParams(status, img);
        Call<StatusUpdateResponse> call = APIManager.getInstance().gameService().statusUpdate(statusUpdateParams);
        call.enqueue(new Callback<StatusUpdateResponse>() {
            @Override
            public void onResponse(Call<StatusUpdateResponse> call, Response<StatusUpdateResponse> response) {
                if (view != null) {
                    // Only status 200 counts as a successful status update. Other statuses go to
                    // handleGenericError first, and statusUpdateError is called only if that
                    // declines.
                    if (response.code() == 200) {
                        view.statusUpdateSuccess();
                    } else {
                        if (!view.handleGenericError(response.code(), response.errorBody())) {
                            view.statusUpdateError();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<StatusUpdateResponse> call, Throwable t) {
                if (view != null) {
                    view.statusUpdateError();
                }
            }
        });
    }

    @Override
    public void updateProfileImage(final long playerId, String image) {
        ProfileImageParams params = new ProfileImageParams(image);
        // The request carries only the image, and playerId is used afterwards to find the local
        // record to update.
        Call<ProfileResponse> call = APIManager.getInstance().gameService().setProfileImage(params);
        call.enqueue(new Callback<ProfileResponse>() {
                         @Override
                         public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                             if (response.code() == 200) {
                                 // - update the avatar on Player
                                 Player playerFriend = FriendCache.getInstance().friendWithIdFromDisk(playerId);
                                 // If no record exists for playerId nothing is stored, but the
                                 // view is still told the avatar was set.
                                 if (playerFriend != null) {
                                     playerFriend.setImage(response.body().getMeta().getMeta().getImg());
                                     FriendCache.getInstance().insertOrReplaceFriend(playerFriend);
                                 }

                                 if (view != null) {
                                    view.setAvatarSuccess();
                                 }

                             } else {
                                 if (view != null && !view.handleGenericError(response.code(), response.errorBody())) {
                                     view.setAvatarError();
                                 }
                             }
                         }

                         @Override
                         public void onFailure(Call<ProfileResponse> call, Throwable t) {
                             if (view != null) {
                                 view.setAvatarError();
                             }
                         }
                     }
        );
    }

    @Override
    public void getCounter(String counter) {
        countersPresenter.getCounter(counter, view);
    }

    @Override
    public void incCounter(String counter) {
        countersPresenter.incrementCounter(counter, view);
    }

    @Override
    public void report(long storyId, int reason) {
        reportingPresenter.report(storyId, reason, view);
    }

    @Override
    public void passPendingStory(long storyId) {
        // Passing a turn reports a plain boolean: 204 gives true, and any other status or a
        // transport failure gives false, with no generic error handling.
        Call<ResponseBody> call = APIManager.getInstance().gameService().passTurn(storyId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (view != null) {
                    if (response.code() == 204) {
                        view.storyPassComplete(true);
                    } else {
                        view.storyPassComplete(false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (view != null) {
                    view.storyPassComplete(false);
                }
            }
        });
    }
}
