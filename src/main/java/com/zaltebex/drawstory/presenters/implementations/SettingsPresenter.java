/*
 * Backs the settings screen: it links the account to Facebook or Play Games through the core
 * service, shows the player ID and version text, and reads or increments the settings FTUE
 * counter. Facebook linking maps the HTTP status to one of three view outcomes and, when the link
 * was forced, first empties the local memory and player caches. viewReady fills both info labels
 * synchronously. The stored user ID is read from shared preferences through the application
 * context taken from the app singleton.
 */
package com.zaltebex.drawstory.presenters.implementations;

import android.content.Context;
import android.util.Log;

import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.api.APIManager;
import com.zaltebex.drawstory.api.core.NPAssociateFacebookParams;
import com.zaltebex.drawstory.api.core.NPAssociatePlayGamesParams;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.archive.feed.FeedItemCache;
import com.zaltebex.drawstory.model.archive.player.PlayerCache;
import com.zaltebex.drawstory.model.drawings.BitmapMemCache;
import com.zaltebex.drawstory.model.drawings.DrawDataMemCache;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.model.prefs.SharedPrefsManager;
import com.zaltebex.drawstory.presenters.interfaces.ISettingsPresenter;
import com.zaltebex.drawstory.views.interfaces.ISettingsView;

import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsPresenter implements ISettingsPresenter {

    private ISettingsView view;
    /**
     * The application context rather than an activity, so keeping it for the presenter's lifetime
     * does not hold on to a screen.
     */
    private Context context;
    /**
     * Counter requests for the settings FTUE key go through here, with the view passed along to
     * receive the result.
     */
    private CountersPresenter countersPresenter;

    public SettingsPresenter(ISettingsView view) {
        this.context = DrawStoryApp.getInstance().getApplicationContext();
        this.view = view;
        this.countersPresenter = new CountersPresenter();
    }

    @Override
    public void associateFacebook(final String userId, String token, String expiresAt, List<String> grantedAuthPermissions, final Boolean forceAssociation) {
        NPAssociateFacebookParams requestParams = new NPAssociateFacebookParams(userId, token, expiresAt, grantedAuthPermissions, forceAssociation);
        Call<ResponseBody> call = APIManager.getInstance().coreService().associateFacebook(requestParams);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // 204 means linked, 409 is reported as an existing link, and every other code,
                // like a network failure, as a failed link.
                if (response.code() == 204) {
                    if (forceAssociation != null && forceAssociation) {
                        // Caches are emptied before the view callback, so anything the view
                        // reloads from that callback is not served from the old caches.
                        clearCaches();
                    }
                    if (view != null) {
                        view.facebookLinkSuccess(forceAssociation);
                    }
                } else if (response.code() == 409) {
                    if (view != null) {
                        view.facebookLinkAlreadyExists();
                    }
                } else {
                    if (view != null) {
                        view.facebookLinkFailed();
                    }
                }
                // Runs after whichever branch was taken, releasing the body if there is one.
                if (response.body() != null) {
                    response.body().close();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (view != null) {
                    view.facebookLinkFailed();
                }
            }
        });
    }

    /**
     * Empties the in-memory bitmap, drawing-data and feed-item caches, then the player cache
     * through a new PlayerCache instance.
     */
    private void clearCaches() {
        BitmapMemCache.getInstance().evictAll();
        DrawDataMemCache.getInstance().clearAll();
        FeedItemCache.getInstance().clearAll();
        PlayerCache playerCache = new PlayerCache();
        playerCache.clearAll();
    }

    @Override
    public void viewReady() {
        updatePlayerID();
        updateVersion();
    }

    protected void updatePlayerID() {
        SharedPrefsManager sharedPrefsManager = new SharedPrefsManager();
        // The ID shown comes from the cached Player looked up by the stored user ID; if that
        // player is not cached, an empty string is shown instead.
        long userID = sharedPrefsManager.userID(context);
        Player currentPlayer = new PlayerCache().getPlayer(userID);
        if (currentPlayer != null) {
            if (view != null) {
                // Locale.US keeps the digits ASCII whatever the device locale, e.g. ID 42 gives
                // "player ID: 42".
                String playerID = String.format(Locale.US, "player ID: %d", currentPlayer.getId());
                view.displayPlayerID(playerID);
            }
        } else {
            if (view != null) {
                view.displayPlayerID("");
            }
        }
    }

    protected void updateVersion() {
        if (view != null) {
            // The version text is a fixed string and is not read from the installed package.
            view.displayVersion("version: 1.2.1");
        }
    }

    @Override
    public void associatePlayGames(String token) {
        NPAssociatePlayGamesParams requestParams = new NPAssociatePlayGamesParams(token);
        Call<ResponseBody> call = APIManager.getInstance().coreService().associatePlayGames(requestParams);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    response.body().close();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("***", "error: " + t);
            }
        });
    }

    @Override
    public void getSettingsCount() {
        countersPresenter.getCounter(Constants.FTUE_SETTINGS, view);
    }

    @Override
    public void incSettingsCount() {
        countersPresenter.incrementCounter(Constants.FTUE_SETTINGS, view);
    }
}
