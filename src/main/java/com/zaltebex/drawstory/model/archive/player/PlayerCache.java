package com.zaltebex.drawstory.model.archive.player;

import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.model.entities.PlayerDao;
import com.zaltebex.drawstory.model.prefs.SharedPrefsManager;

import java.util.ArrayList;
import java.util.List;

public class PlayerCache {

    public PlayerCache() {

    }

    /**
     * The flag is set on the passed object itself, so the caller's instance is changed too.
     */
    public void storeUser(Player user) {
        user.setIsUser(true);
        DrawStoryApp.getSession().getPlayerDao().insertOrReplace(user);
    }

    /**
     * The id is read from shared preferences, so this returns whatever getPlayer gives for the
     * stored user id.
     */
    public Player getUser() {
        long id = new SharedPrefsManager().userID(DrawStoryApp.getInstance().getApplicationContext());
        return getPlayer(id);
    }

    public Player getPlayer(long id) {
        return DrawStoryApp.getSession().getPlayerDao().load(id);
    }

    /**
     * Wraps the single id in a one-element list so single and batch lookups share the getPlayers
     * path.
     */
    public void getPlayer(long id, GetPlayersResponse response) {
        ArrayList<Long> ids = new ArrayList<>();
        ids.add(id);
        getPlayers(ids, response);
    }

    public void getPlayers(List<Long> ids, GetPlayersResponse response) {
        response.getPlayersSuccess(DrawStoryApp.getSession().getPlayerDao().queryBuilder()
                .where(PlayerDao.Properties.Id.in(ids)).list());
    }

    public interface IGetPlayerResponse {
        void getPlayersSuccess(List<Player> players);
        void getPlayersError();
    }

    /**
     * Both callbacks do nothing, so a subclass can override just the one it needs.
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
        DrawStoryApp.getSession().getPlayerDao().deleteAll();
    }
}
