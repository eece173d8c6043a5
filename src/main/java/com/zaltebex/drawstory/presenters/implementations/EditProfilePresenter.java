/*
 * Sends a name and bio change to the server and, on status 200, copies the returned profile data
 * into the locally cached player and stores it again before telling the view. The cached copy is
 * filled from the response rather than from the values sent. Any other status or a failed call is
 * reported only through onEditError, with no generic error handling.
 */
package com.zaltebex.drawstory.presenters.implementations;

import com.zaltebex.drawstory.api.APIManager;
import com.zaltebex.drawstory.api.drawstory.ProfileEditParams;
import com.zaltebex.drawstory.api.drawstory.ProfileResponse;
import com.zaltebex.drawstory.model.archive.player.PlayerCache;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.presenters.interfaces.IEditProfilePresenter;
import com.zaltebex.drawstory.views.interfaces.IEditProfileView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditProfilePresenter implements IEditProfilePresenter {

    private IEditProfileView view;

    public EditProfilePresenter(IEditProfileView view) {
        this.view = view;
    }

    @Override
    public void editPlayer(final long playerId, String newName, String newBio) {
        Call<ProfileResponse> call = APIManager.getInstance().gameService().editProfile(new ProfileEditParams(newName, newBio));
        call.enqueue(new Callback<ProfileResponse>() {
            @Override
            public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                if (response.code() == 200) {
                    // - update local player
                    PlayerCache playerCache = new PlayerCache();
                    // A player missing from the cache is skipped silently, and the edit is still
                    // reported as successful.
                    Player player = playerCache.getPlayer(playerId);
                    if (player != null) {
                        configPlayer(player, response.body());

                        // - write the update to cache
                        playerCache.storeUser(player);
                    }

                    if (view != null) {
                        view.onEditSuccess();
                    }
                } else {
                    if (view != null) {
                        view.onEditError();
                    }
                }
            }

            @Override
            public void onFailure(Call<ProfileResponse> call, Throwable t) {
                if (view != null) {
                    view.onEditError();
                }
            }
        });
    }

    /**
     * The response nests two meta levels: the inner one holds name, image and bio, and the outer
     * one holds the follower and following counts. All five values are passed to the setters as
     * they are, so nulls in the response reach the player unchanged.
     */
    protected void configPlayer(Player player, ProfileResponse data) {
        String name = data.getMeta().getMeta().getName();
        String image = data.getMeta().getMeta().getImg();
        String bio = data.getMeta().getMeta().getBio();
        long following = data.getMeta().getFollowing();
        long followers = data.getMeta().getFollowers();

        player.setName(name);
        player.setImage(image);
        player.setBio(bio);
        player.setFollowers(followers);
        player.setFollowing(following);
    }
}
