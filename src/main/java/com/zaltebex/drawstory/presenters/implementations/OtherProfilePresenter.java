/*
 * Lets the user send a friend request to another player and report that player's profile. The
 * friend request goes through the current player's FriendRequestManager, and its outcome reaches
 * the view as a status code. The report is a direct API call in which only 204 counts as success.
 * Both paths check the view for null before calling it.
 */
package com.zaltebex.drawstory.presenters.implementations;

import com.zaltebex.drawstory.api.APIManager;
import com.zaltebex.drawstory.api.drawstory.ReportParams;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.model.social.FriendRequestManager;
import com.zaltebex.drawstory.presenters.interfaces.IOtherProfilePresenter;
import com.zaltebex.drawstory.views.interfaces.IOtherProfileView;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OtherProfilePresenter implements IOtherProfilePresenter {

    private IOtherProfileView view;

    public OtherProfilePresenter(IOtherProfileView view) {
        this.view = view;
    }

    @Override
    public void sendFriendRequest(long playerId) {
        try {
            // Throws NullPointerException when there is no current player or manager; the catch
            // below turns that into friendRequestFailed.
            FriendRequestManager friendRequestManager = Player.currentPlayer().getFriendRequestManager();
            friendRequestManager.sendFriendRequest(playerId, new FriendRequestManager.SendFriendRequestResponse() {
                @Override
                public void onResponse(int statusCode) {
                    if (view != null) {
                        // Every status, successful or not, is passed through unchanged for the
                        // view to interpret.
                        view.friendRequestCompleted(statusCode);
                    }
                }

                @Override
                public void onError(Throwable t) {
                    if (view != null) {
                        view.friendRequestFailed();
                    }
                }
            });
        }catch(NullPointerException e){
            e.printStackTrace();
            if (view != null) {
                view.friendRequestFailed();
            }
        }
    }

    @Override
    public void reportProfile(long playerId, int reason) {
        // The reason is wrapped in ReportParams and sent as the request body for this player id.
        Call<ResponseBody> call = APIManager.getInstance().gameService().reportProfile(playerId, new ReportParams(reason));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(view != null){
                    // There is no handleGenericError step here: any status other than 204 becomes
                    // reportProfileError, as does a transport failure.
                    if(response.code() == 204){
                        view.reportProfileSuccess();
                    }else{
                        view.reportProfileError();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if(view != null){
                    view.reportProfileError();
                }
            }
        });
    }
}
