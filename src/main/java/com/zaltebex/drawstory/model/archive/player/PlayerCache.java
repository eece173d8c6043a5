/*
 * Reads and writes Player rows through the app session's PlayerDao; the local user is the row
 * whose id SharedPrefsManager holds. getPlayers answers from the database first and asks the
 * server's player profiles endpoint only for ids it did not find, then hands the combined list to
 * a GetPlayersResponse callback. Players built from server profiles are returned but not stored.
 * The class keeps no state of its own; everything lives in the database.
 */
package com.zaltebex.drawstory.model.archive.player;

import com.google.gson.Gson;
import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.api.APIManager;
import com.zaltebex.drawstory.api.drawstory.GetFriendsResponse;
import com.zaltebex.drawstory.api.drawstory.PlayerProfilesParams;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.model.entities.PlayerDao;
import com.zaltebex.drawstory.model.prefs.SharedPrefsManager;
import com.zaltebex.drawstory.utils.DrawStoryUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlayerCache {

    public PlayerCache() {

    }

    public void storeUser(Player user) {
        // The flag is set before insert-or-replace, so a row already stored under the same id is
        // overwritten, flag included.
        user.setIsUser(true);
        DrawStoryApp.getSession().getPlayerDao().insertOrReplace(user);
    }

    public Player getUser() {
        // The id comes from preferences, and the row is whatever the DAO loads for it, so callers
        // get no player when that id has no row.
        long id = new SharedPrefsManager().userID(DrawStoryApp.getInstance().getApplicationContext());
        return getPlayer(id);
    }

    public Player getPlayer(long id) {
        return DrawStoryApp.getSession().getPlayerDao().load(id);
    }

    /**
     * Wraps the single id in a list, so the callback still receives a list.
     */
    public void getPlayer(long id, GetPlayersResponse response) {
        ArrayList<Long> ids = new ArrayList<>();
        ids.add(id);
        getPlayers(ids, response);
    }

    /**
     * Players missing from the database are fetched from the server's profiles and returned
     * without being stored, since every stored player counts as a friend.
     */
    public void getPlayers(List<Long> ids, final GetPlayersResponse response) {
        // Copied into an ArrayList because server profiles are appended to it later, inside the
        // network callback.
        final List<Player> players = new ArrayList<>(DrawStoryApp.getSession().getPlayerDao().queryBuilder()
                .where(PlayerDao.Properties.Id.in(ids)).list());
        // Example: ids [1, 2, 3] with rows 1 and 3 stored gives missingIds [2]; removeAll drops
        // every repeat of a found id.
        List<Long> missingIds = new ArrayList<>(ids);
        missingIds.removeAll(DrawStoryUtils.idsFromPlayers(players));
        // When every id was found the callback runs at once on this thread and no request is made.
        if (missingIds.isEmpty()) {
            response.getPlayersSuccess(players);
            return;
        }
        Call<ResponseBody> call = APIManager.getInstance().gameService().playerProfiles(new PlayerProfilesParams(missingIds));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> r) {
                // Any status but 200 is reported as an error without reading the body, and the
                // players found locally are not delivered.
                if (r.code() != 200) {
                    response.getPlayersError();
                    return;
                }
                // The body is parsed as JSON from its character stream and closed only after
                // parsing finishes.
                GetFriendsResponse profiles = new Gson().fromJson(r.body().charStream(), GetFriendsResponse.class);
                r.body().close();
                // Each profile becomes a new, unsaved Player appended after the database rows, so
                // the result is database rows first, then server rows, not the order of ids.
                for (GetFriendsResponse.Friend profile : profiles.getItems()) {
                    Player player = new Player();
                    player.setId(profile.getId());
                    player.setName(profile.getMeta().getName());
                    player.setBio(profile.getMeta().getBio());
                    player.setImage(profile.getMeta().getImg());
                    player.setIap(profile.getIap());
                    player.setVip(profile.getVip());
                    players.add(player);
                }
                response.getPlayersSuccess(players);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure also reports only an error; locally found players are
                // dropped.
                response.getPlayersError();
            }
        });
    }

    public interface IGetPlayerResponse {
        void getPlayersSuccess(List<Player> players);
        void getPlayersError();
    }

    /**
     * No-op base so callers can override just the callback they need.
     */
    public static class GetPlayersResponse implements IGetPlayerResponse {

        @Override
        public void getPlayersSuccess(List<Player> players) {

        }

        @Override
        public void getPlayersError() {

        }
    }

    public void clearAll() {
        // Removes every stored player, the user's own row included.
        DrawStoryApp.getSession().getPlayerDao().deleteAll();
    }
}
