/*
 * Keeps friends as Player rows through PlayerDao and mirrors all rows in the friends list, which
 * each method that writes Players reloads from the database afterwards. Network sync fetches pages
 * of friends with Retrofit: each successful page becomes Players stamped with the current time and
 * saved. A non-null paginator then starts the request for the next page, so the chain runs until a
 * page has no paginator or a call fails. Players can also be refreshed from a StoryTurn when the
 * turn is newer than the player's stored modification time.
 */
package com.zaltebex.drawstory.model.entities;

import android.util.Log;

import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.api.APIManager;
import com.zaltebex.drawstory.api.drawstory.GetFriendsResponse;
import com.zaltebex.drawstory.model.prefs.SharedPrefsManager;
import com.zaltebex.drawstory.utils.DrawStoryUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// This class stores Friends information in memory and in the
// database, and syncs Draw Story friends from the network.

public class FriendCache {

    private static FriendCache instance = new FriendCache();

    public static FriendCache getInstance() {
        return instance;
    }
    /**
     * Filled when the singleton is built, so first use of the class reads the database through
     * DrawStoryApp.getSession(); the list is replaced, not edited, after each write.
     */
    private List<Player> friends = friendsFromDisk();


    //region Getters
    public List<Player> friendsFromDisk() {
        new SharedPrefsManager().userID(DrawStoryApp.getInstance().getApplicationContext());
        // Returns every stored Player, with no filter.
        return playerDao().queryBuilder().list();
    }

    public List<Player> friendsFromMemory() {
        return friends;
    }

    public Player friendWithId(long id, CacheLocation location) {
        Player player = null;
        if (location == CacheLocation.DISK) {
            player = friendWithIdFromDisk(id);
        } else if (location == CacheLocation.MEMORY) {
            player = friendWithIdFromMemory(id);
        } else {
            // A null location also ends up here.
            throw new RuntimeException("FriendCache unsupported cache type: " + location);
        }
        return player;
    }

    public Player friendWithIdFromDisk(long id) {
        final List<Player> foundFriends = playerDao().queryBuilder().where(PlayerDao.Properties.Id.eq(id)).list();
        // Returns null both when no row matches and when more than one does.
        if (foundFriends.size() == 1) {
            return foundFriends.get(0);
        } else {
            return null;
        }
    }

    public Player friendWithIdFromMemory(long id) {
        for (Player player : friends) {
            // id is a primitive long, so the Long from getId is unboxed and compared by value.
            if (player.getId() == id) {
                return player;
            }
        }
        return null;
    }

    public Player friendWithIdFromStoryTurn(long id, StoryTurn storyTurn) {
        // The player found in memory is updated in place and returned, whether or not anything
        // changed.
        final Player foundPlayer = friendWithId(id, CacheLocation.MEMORY);
        if (foundPlayer != null) {
            friendUpdatedFromStoryTurn(foundPlayer, storyTurn);
        }
        return foundPlayer;
    }
    //endregion

    public boolean friendUpdatedFromStoryTurn(Player player, StoryTurn storyTurn) {

        boolean playerUpdated = false;

        if (player == null) {
            return playerUpdated;
        } else {

            // Check last modified saved with player
            // vs. cd in story object.
            if ((storyTurn.getCd() * 1000L) > player.getMd()) {
                if (!player.getName().equals(storyTurn.getPlayerName())) {
                    player.setName(storyTurn.getPlayerName());
                    playerUpdated = true;
                }
                if (!player.getImage().equals(storyTurn.getPlayerProfileImage())) {
                    player.setImage(storyTurn.getPlayerProfileImage());
                    playerUpdated = true;
                }
                if (player.getIap() != storyTurn.getIap()) {
                    player.setIap(storyTurn.getIap());
                    playerUpdated = true;
                }
                if (player.getVip() != storyTurn.getVip()) {
                    player.setVip(storyTurn.getVip());
                    playerUpdated = true;
                }
                if (playerUpdated) {
                    // md becomes the current time, so a turn whose scaled cd is not later than now
                    // will not rewrite these fields again.
                    player.setMd(new Date().getTime());
                    insertOrReplaceFriend(player);
                }
            }
        }

        return playerUpdated;
    }

    public enum CacheLocation {
        MEMORY,
        DISK;
    }

    public void cacheFriends(GetFriendsResponse response) {

        List<Player> currentFriends = new ArrayList<>();

        for (GetFriendsResponse.Friend friend : response.getItems()) {
            Player currentFriend = new Player();
            currentFriend.setId(friend.getId());
            currentFriend.setName(friend.getMeta().getName());
            currentFriend.setBio(friend.getMeta().getBio());
            currentFriend.setImage(friend.getMeta().getImg());
            currentFriend.setIap(friend.getIap());
            currentFriend.setVip(friend.getVip());
            currentFriend.setMd(new Date().getTime());
            currentFriends.add(currentFriend);
        }

        // An empty page writes nothing, but its paginator is still followed.
        if( currentFriends.size() > 0 ){
            cacheFriends(currentFriends);
        }

        if (response.getPaginator() != null) {
            // Each later page arrives through the callback, which calls this method again.
            syncDrawStoryFriends(response.getPaginator());
        }
    }

    public void syncDrawStoryFriends(String paginator) {

        Integer limit = null;
        Call<GetFriendsResponse> call = APIManager.getInstance().gameService().v2Friends(limit, paginator);
        call.enqueue(new Callback<GetFriendsResponse>() {
            @Override
            public void onResponse(Call<GetFriendsResponse> call, Response<GetFriendsResponse> response) {

                GetFriendsResponse responseBody = response.body();
                final int responseCode = response.code();
                // Only status 200 is processed; other codes end the sync silently, while network
                // failures just log.
                if (responseCode == 200) {
                    cacheFriends(responseBody);
                }
            }

            @Override
            public void onFailure(Call<GetFriendsResponse> call, Throwable t) {
                Log.d("***", "FriendCache: Failed to sync draw story friends");
            }
        });
    }

    public void cacheFriends(List<Player> newFriends) {

        List<Player> currentPlayers = playerDao().queryBuilder().list();

        List<Long> currentPlayerIds = DrawStoryUtils.idsFromPlayers(currentPlayers);

        List<Player> friendsToUpdate = new ArrayList<>();
        List<Player> friendsToInsert = new ArrayList<>();
        for( Player newFriend : newFriends){
            // Known IDs go to updateInTx and new ones to insertInTx, each batch in its own
            // transaction.
            if( currentPlayerIds.contains(newFriend.getId()) ){
                friendsToUpdate.add(newFriend);
            } else {
                friendsToInsert.add(newFriend);
            }
        }

        playerDao().updateInTx(friendsToUpdate);
        playerDao().insertInTx(friendsToInsert);

        friends = friendsFromDisk();
    }

    public void insertOrReplaceFriend(Player player) {
        playerDao().insertOrReplace(player);
        friends = friendsFromDisk();
    }

    public void clearCache(){
        // Removes every Player row, so the reload leaves friends empty.
        playerDao().deleteAll();
        friends = friendsFromDisk();
    }

    private PlayerDao playerDao() {
        DaoSession daoSession = DrawStoryApp.getSession();
        return daoSession.getPlayerDao();
    }

    public boolean playerIsInCache(Player player){
        if( player != null ) {
            for (Player current : friends) {
                // == matches two null IDs or the same Long object; equals matches equal values
                // held in different Long objects, e.g. two separate Long 42 instances.
                if (current.getId() == player.getId()
                        || (current.getId() != null && current.getId().equals(player.getId()))) {
                    return true;
                }
            }
        }
        return false;
    }
}
