/*
 * Sends profile changes to the game service and keeps local state in step with the replies.
 * Renaming updates the cached Player from the server's reply, notification toggles update the
 * given Player and then tell the view, and the list of players the current user follows is loaded
 * into the SocialModel singleton. Every network call is enqueued asynchronously. Reading and
 * incrementing the first-time-user counters is delegated to a CountersPresenter, which is handed
 * this view so that it can report the results.
 */
package com.zaltebex.drawstory.presenters.implementations;

import com.zaltebex.drawstory.api.APIManager;
import com.zaltebex.drawstory.api.drawstory.GetPlayersResponse;
import com.zaltebex.drawstory.api.drawstory.ProfileNameParams;
import com.zaltebex.drawstory.api.drawstory.ProfileResponse;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.archive.player.PlayerCache;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.model.social.SocialModel;
import com.zaltebex.drawstory.presenters.interfaces.IProfilePresenter;
import com.zaltebex.drawstory.views.interfaces.IProfileView;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfilePresenter implements IProfilePresenter {

    private IProfileView view;
    /**
     * Singleton captured once in the constructor; fetchCurrentUsersFollowing adds the followed IDs
     * to it.
     */
    private SocialModel socialModel;
    private SocialPresenter socialPresenter;
    private CountersPresenter countersPresenter;

    public ProfilePresenter(IProfileView view) {
        this.view = view;
        socialModel = SocialModel.getInstance();
        socialPresenter = new SocialPresenter();
        countersPresenter = new CountersPresenter();
    }

    @Override
    public void fetchPlayer(long id) {
    }

    @Override
    public void fetchPlayerSocialFeed(long id, int limit, String next) {
    }

    @Override
    public void refreshPlayerSocialFeed(long id, int limit, String since) {
    }

    @Override
    public void editPlayerName(final long id, String name) {
        // Only the name is sent; `id` is used only to find the cached player to update once the
        // reply arrives.
        Call<ProfileResponse> call = APIManager.getInstance().gameService().setProfileName(new ProfileNameParams(name));
        call.enqueue(new Callback<ProfileResponse>() {
            @Override
            public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                // On a 200 the cached player takes the name and image from the server's reply
                // rather than the requested name, and is stored back; if that player is not
                // cached, nothing is updated, and the view is not told of success.
                if (response.code() == 200) {
                    PlayerCache playerCache = new PlayerCache();
                    Player player = playerCache.getPlayer(id);
                    if (player != null) {
                        configPlayer(player, response.body());
                        playerCache.storeUser(player);
                    }
                } else {
                    if (view != null) {
                        view.handleGenericError(response.code(), response.errorBody());
                    }
                }
            }

            @Override
            public void onFailure(Call<ProfileResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Takes the name and image from two meta levels down in the response and sets both on the
     * player, so the image is overwritten even when only the name was changed.
     */
    protected void configPlayer(Player player, ProfileResponse profileResponse) {
        String name = profileResponse.getMeta().getMeta().getName();
        String image = profileResponse.getMeta().getMeta().getImg();

        player.setName(name);
        player.setImage(image);
    }

    @Override
    public void updatePlayerNotificationPreference(final Player player, final String notificationPref, final boolean preferenceVal) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject().put(notificationPref, preferenceVal);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is built by hand as raw JSON with an explicit UTF-8 charset instead of going
        // through a converter.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = APIManager.getInstance().gameService().notifications(body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // 204 is the only success code here; the Player passed in is changed in place
                // before the view is told, so the object the view receives already holds the new
                // value.
                if (response.code() == 204) {
                    setPlayerPrefs(player, notificationPref, preferenceVal);
                    view.notificationPreferenceUpdated(player, notificationPref, preferenceVal);
                } else {
                    // Closing the unread body releases the underlying connection.
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * Maps the preference key to the matching setter; an unknown key changes nothing, though the
     * view is still notified with it.
     */
    private void setPlayerPrefs(Player player, String notificationPref, boolean preferenceVal) {
        if (Constants.new_turns_preference.equals(notificationPref)) {
            player.setNotifPrefStoryTurn(preferenceVal);
        } else if (Constants.completed_stories_preference.equals(notificationPref)) {
            player.setNotifPrefStoryComplete(preferenceVal);
        } else if (Constants.new_friends_preference.equals(notificationPref)) {
            player.setNotifPrefNewFriend(preferenceVal);
        }
    }

    @Override
    public void fetchCurrentUsersFollowing(long id) {
        // This overload takes no cursor or limit, and the IDs come from getResults rather than
        // getItems; non-200 responses leave SocialModel untouched.
        Call<GetPlayersResponse> call = APIManager.getInstance().gameService().friends(id, "following");
        call.enqueue(new Callback<GetPlayersResponse>() {
            @Override
            public void onResponse(Call<GetPlayersResponse> call, Response<GetPlayersResponse> response) {
                if (response.code() == 200) {
                    socialModel.addFollowingPlayerIDs(response.body().getResults());
                }
            }

            @Override
            public void onFailure(Call<GetPlayersResponse> call, Throwable t) {
            }
        });
    }

    @Override
    public void fetchCurrentUsersFollowers(long id) {
    }

    @Override
    public void followPlayer(long id) {
    }

    @Override
    public void unfollowPlayer(long id) {
    }

    @Override
    public void getProfileFTUECount() {
        // Uses the profile FTUE key; CountersPresenter reports the value back to the view.
        countersPresenter.getCounter(Constants.FTUE_PROFILE, view);
    }

    @Override
    public void incProfileFTUECount() {
        countersPresenter.incrementCounter(Constants.FTUE_PROFILE, view);
    }

    @Override
    public void getProfileViewCount() {
        // Uses a separate key, so profile views are counted apart from the profile FTUE counter.
        countersPresenter.getCounter(Constants.FTUE_PROFILE_VIEW, view);
    }

    @Override
    public void incProfileViewCount() {
        countersPresenter.incrementCounter(Constants.FTUE_PROFILE_VIEW, view);
    }
}
