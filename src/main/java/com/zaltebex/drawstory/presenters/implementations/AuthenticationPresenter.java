/*
 * Signs the device in anonymously and then starts the game session, as a chain of asynchronous
 * requests. A 200 from authentication fills the shared NPSession with the player, device and token
 * key. It also persists the token and rebuilds the core client with that token, then fires
 * push-token registration and the start-game request. A 200 from start-game caches the user as a
 * Player, refreshes friends and pending stories, and stores server configuration in shared
 * preferences. It then fetches the player's counters, and only that last step reports success to
 * the view. Any earlier failure reports an authentication error instead, so the view gets one
 * outcome per attempt.
 */
package com.zaltebex.drawstory.presenters.implementations;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.firebase.iid.FirebaseInstanceId;
import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.api.APIConfig;
import com.zaltebex.drawstory.api.APIManager;
import com.zaltebex.drawstory.api.core.NPGenericPlayerParams;
import com.zaltebex.drawstory.api.core.NPGenericPlayerResponse;
import com.zaltebex.drawstory.api.core.NPPlayer;
import com.zaltebex.drawstory.api.core.NPPushTokenParams;
import com.zaltebex.drawstory.api.core.NPSession;
import com.zaltebex.drawstory.api.core.NPToken;
import com.zaltebex.drawstory.api.drawstory.GameService;
import com.zaltebex.drawstory.api.drawstory.GetCountersMultiResponse;
import com.zaltebex.drawstory.api.drawstory.GetCountersResponse;
import com.zaltebex.drawstory.api.drawstory.StartGameResponse;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.entities.FriendCache;
import com.zaltebex.drawstory.model.entities.PendingStoryCache;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.model.prefs.SharedPrefsManager;
import com.zaltebex.drawstory.presenters.interfaces.IAuthenticationPresenter;
import com.zaltebex.drawstory.views.interfaces.IAuthenticationView;

import java.util.Date;

import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AuthenticationPresenter implements IAuthenticationPresenter {

    private IAuthenticationView view;
    /**
     * Used only to answer the two FTUE counter lookups at the end, passing this presenter's view
     * as the receiver.
     */
    private CountersPresenter countersPresenter;

    /**
     * Taken from the application singleton rather than the view, and used for every
     * shared-preferences read and write in the chain.
     */
    private Context context;

    public AuthenticationPresenter(IAuthenticationView view) {
        this.context = DrawStoryApp.getInstance().getApplicationContext();
        this.view = view;
        this.countersPresenter = new CountersPresenter();
    }

    @Override
    public void authenticate(String deviceId, String locale) {

        // The token key is reset to null before the client is built, so the anonymous request
        // carries only the API key and no token left from an earlier session.
        NPSession.getInstance().apiKey = APIConfig.DRAW_STORY_API_KEY();
        NPSession.getInstance().tokenKey = null;
        APIManager.getInstance().initCoreClient(
                NPSession.getInstance().apiKey,
                NPSession.getInstance().tokenKey,
                HttpLoggingInterceptor.Level.NONE);

        NPGenericPlayerParams params = new NPGenericPlayerParams(deviceId, 2, locale);

        Call<NPGenericPlayerResponse> call = APIManager.getInstance().coreService().authenticateAnonymously(params);
        call.enqueue(new Callback<NPGenericPlayerResponse>() {
            @Override
            public void onResponse(Call<NPGenericPlayerResponse> call, Response<NPGenericPlayerResponse> response) {

                // Only status 200 is success here; every other status and every transport failure
                // lead to onAuthenticationError, without the generic error handling used by
                // startGame.
                if (response.code() == 200) {

                    NPPlayer player = response.body().getPlayer();
                    NPToken token = response.body().getToken();

                    // The session is filled before the client is rebuilt, because initCoreClient
                    // below reads the API key and token key from it.
                    NPSession.getInstance().deviceId = deviceId;
                    NPSession.getInstance().playerId = player.getId();
                    NPSession.getInstance().tokenKey = token.getTokenKey();
                    NPSession.getInstance().player = player;

                    new SharedPrefsManager().storeTokenKey(DrawStoryApp.getInstance().getApplicationContext(), token.getTokenKey());

                    // Both services are cleared and the core client rebuilt with the new token key
                    // and body-level logging; startGame then builds the game client from the same
                    // session values.
                    APIManager.getInstance().clearCoreService();
                    APIManager.getInstance().clearGameService();

                    APIManager.getInstance().initCoreClient(
                            NPSession.getInstance().apiKey, NPSession.getInstance().tokenKey,
                            HttpLoggingInterceptor.Level.BODY);

                    // The push registration result has no effect on authentication; only the
                    // startGame chain leads to a view callback.
                    registerPushToken();
                    startGame();
                } else {
                    if (AuthenticationPresenter.this.view != null) {
                        AuthenticationPresenter.this.view.onAuthenticationError();
                    }
                }
            }

            @Override
            public void onFailure(Call<NPGenericPlayerResponse> call, Throwable t) {
                if (AuthenticationPresenter.this.view != null) {
                    AuthenticationPresenter.this.view.onAuthenticationError();
                }
            }
        });
    }

    /**
     * Initialises the game client from the session, so it needs the token key set by a successful
     * authenticate. It then asks the server to start the game from the stored since value.
     */
    private void startGame() {

        final SharedPrefsManager prefsManager = new SharedPrefsManager();
        APIManager.getInstance().initGameClient(NPSession.getInstance().apiKey, NPSession.getInstance().tokenKey,
                HttpLoggingInterceptor.Level.BODY);

        String startSince = prefsManager.storedString(AuthenticationPresenter.this.context, SharedPrefsManager.START_GAME_SINCE_KEY);
        GameService service = APIManager.getInstance().gameService();
        // A stored empty string is turned into null, so "" and a missing value both send no since
        // value; a non-empty value such as the one saved at 242 is sent as is.
        if (startSince != null && startSince.isEmpty())
            startSince = null;

        Call<StartGameResponse> call = service.startGame(startSince);

        call.enqueue(new Callback<StartGameResponse>() {
            @Override
            public void onResponse(Call<StartGameResponse> call, Response<StartGameResponse> response) {
                if (response.code() == 200) {

                    // cachePlayer must run first, because it creates the friend request manager
                    // used two lines below.
                    Player player = cachePlayer(response.body());
                    // Update friends.
                    FriendCache.getInstance().cacheFriends(response.body().getFriends());

                    // This runs after the friends are cached, so sent requests to anyone already
                    // in the fresh friend list are dropped before invitations are fetched.
                    player.getFriendRequestManager().removeSentFriendRequestsForKnownPlayers(FriendCache.getInstance().friendsFromMemory());
                    player.getFriendRequestManager().fetchInvitations();

                    // These stories are what FeedPresenter.fetchPendingStories later hands to its
                    // view and clears.
                    PendingStoryCache.getInstance().setPendingStories(response.body().getPendingStories().getItems());
                    StartGameResponse.StartGameResponseConf conf = response.body().getConf();
                    // The since value saved here is read back at 221 on the next startGame.
                    prefsManager.storeString(AuthenticationPresenter.this.context, SharedPrefsManager.START_GAME_SINCE_KEY, response.body().getSince());
                    prefsManager.storeAutoPassThreshold(AuthenticationPresenter.this.context, conf.getAutoPassThreshold());
                    prefsManager.storeServerVersion(AuthenticationPresenter.this.context, conf.getServerVersion());
                    prefsManager.storeCacheTtl(AuthenticationPresenter.this.context, conf.getCacheTtl());
                    prefsManager.storeGalleryCacheTtl(AuthenticationPresenter.this.context, conf.getTopGalleryTtl());
                    prefsManager.storeInitialAdFreeTime(AuthenticationPresenter.this.context, conf.getInitialAdFreeTime());
                    prefsManager.storeImagesBaseURLFromConf(AuthenticationPresenter.this.context, conf.getUrl());

                    player.createDailyColors(conf.getColors(), conf.getColorDuration());
                    // Success is not reported here; initPlayerCounters reports it once the counter
                    // request finishes.
                    initPlayerCounters(player);
                } else {
                    if (AuthenticationPresenter.this.view != null) {
                        // The view gets the status and error body first; onAuthenticationError is
                        // raised only when handleGenericError returns false.
                        if (!AuthenticationPresenter.this.view.handleGenericError(response.code(), response.errorBody())) {
                            AuthenticationPresenter.this.view.onAuthenticationError();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<StartGameResponse> call, Throwable t) {
                if (AuthenticationPresenter.this.view != null) {
                    AuthenticationPresenter.this.view.onAuthenticationError();
                }
            }
        });

    }

    // ------------------------------------------------------------------
    // private methods
    // ------------------------------------------------------------------

    private Player cachePlayer(StartGameResponse startGameResponse) {

        // Builds the user's Player from the start-game response and stores it in the friend cache
        // and preferences. A copy already on disk is reused, so any field not set below keeps its
        // stored value.
        long id = startGameResponse.getPlayer().getId();
        long cd = startGameResponse.getMeta().getCd();
        long firebaseAbBlack = startGameResponse.getConf().getFirebaseAbBlack();

        String name = startGameResponse.getMeta().getMeta().getName();
        String img = startGameResponse.getMeta().getMeta().getImg();
        String bio = startGameResponse.getMeta().getMeta().getBio();
        String url = startGameResponse.getConf().getUrl();

        boolean authsFacebook = startGameResponse.getPlayer().getAuthsFacebook();
        boolean npsc = startGameResponse.getMeta().getNotifPrefStoryComplete();
        boolean npst = startGameResponse.getMeta().getNotifPrefStoryTurn();
        boolean npfr = startGameResponse.getMeta().getNotifPrefNewFriend();

        int iap = startGameResponse.getMeta().getIap();
        int vip = startGameResponse.getMeta().getVip();

        Player player = FriendCache.getInstance().friendWithId(id, FriendCache.CacheLocation.DISK);
        if (player == null) player = new Player();
        // The id is formatted as a plain decimal string, e.g. 1234 becomes "1234".
        FlurryAgent.setUserId(String.format("%d", id));
        player.setId(id);
        player.setCd(cd);
        player.setName(name);
        player.setImage(img);
        player.setBio(bio);
        player.setUrl(url);
        player.setIsUser(true); // This is not a friend of the player, it is the user!
        player.setAuthsFacebook(authsFacebook);
        player.setNotifPrefStoryComplete(npsc);
        player.setNotifPrefStoryTurn(npst);
        player.setNotifPrefNewFriend(npfr);
        player.setIap(iap);
        player.setVip(vip);
        // The md field is set to the current time in epoch milliseconds.
        player.setMd(new Date().getTime());
        player.setFirebaseAbBlack(firebaseAbBlack);
        player.createFriendRequestManager();

        // The user is kept in the same cache as friends, marked by the isUser flag set above.
        FriendCache.getInstance().insertOrReplaceFriend(player);
        new SharedPrefsManager().storeUserID(this.context, player.getId());

        return player;
    }

    /**
     * Creates the player's counters manager and loads its counters from the URL the manager
     * builds. Whatever happens to the request, the view is then told authentication succeeded.
     */
    private void initPlayerCounters(Player player) {

        player.createCountersManager();
        String url = player.getCountersManager().multiCountersURL();
        GameService service = APIManager.getInstance().gameService();

        Call<GetCountersMultiResponse> call = service.getCountersMulti(url);
        call.enqueue(new Callback<GetCountersMultiResponse>() {
            @Override
            public void onResponse(Call<GetCountersMultiResponse> call, Response<GetCountersMultiResponse> response) {
                // A non-200 status skips the counter update but still falls through to the success
                // call below.
                if (response.code() == 200) {
                    // A null body or item list is caught and logged; counters set before the
                    // exception keep their new values.
                    try {
                        for (GetCountersResponse countersResponse : response.body().getItems()) {
                            player.getCountersManager().setLocalCounter(countersResponse.getN(), countersResponse.getC());
                        }
                    } catch (NullPointerException e) {
                        Log.e("***", "player counters null! " + e);
                    }
                }

                // Reached for every status, so counters that fail to load never block sign-in.
                if (AuthenticationPresenter.this.view != null) {
                    AuthenticationPresenter.this.view.onAuthenticationSuccess();
                }
            }

            @Override
            public void onFailure(Call<GetCountersMultiResponse> call, Throwable t) {
                if (AuthenticationPresenter.this.view != null) {
                    AuthenticationPresenter.this.view.onAuthenticationSuccess();
                }
            }
        });
    }


    /**
     * Registers the Firebase push token with the core service only when it differs from the one
     * last stored under "pushTokenKey". A null token skips registration entirely.
     */
    private void registerPushToken() {

        final String pushToken = FirebaseInstanceId.getInstance().getToken();
        if (pushToken != null) {
            final SharedPrefsManager prefs = new SharedPrefsManager();
            final Context ctx = DrawStoryApp.getInstance().getApplicationContext();
            String storedToken = prefs.storedString(ctx, "pushTokenKey");

            if (!pushToken.equals(storedToken)) {
                NPPushTokenParams pushTokenParams = new NPPushTokenParams(pushToken);
                Call<ResponseBody> call = APIManager.getInstance().coreService().registerPushToken(pushTokenParams);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // The token is saved only on 204, so any other status or a failure leaves
                        // the old value and the token is sent again on the next authentication.
                        if (response.code() == 204) {
                            prefs.storeString(ctx, "pushTokenKey", pushToken);
                        }
                        // The body is closed whenever present, whatever the status, to release the
                        // response.
                        if (response.body() != null) {
                            response.body().close();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
            }
        }
    }

    @Override
    public void getFTUECounter() {
        // Both counter lookups deliver their result to this presenter's authentication view.
        this.countersPresenter.getCounter(Constants.FTUE, this.view);
    }

    @Override
    public void getProfilePicCounter() {
        this.countersPresenter.getCounter(Constants.FTUE_PROFILE_PIC, this.view);
    }
}
