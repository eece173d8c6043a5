/*
 * Holds two lists of player ids in memory: the players this player follows, and the players who
 * follow this player. One shared instance is created when the class loads and returned by
 * getInstance. The public constructor still allows separate instances with their own lists. The
 * lists accept duplicates, and the getters return them live.
 */
package com.zaltebex.drawstory.model.social;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores social IDs.
 */
public class SocialModel {

    private static SocialModel instance;
    static {
        // Creating the instance when the class loads means getInstance never returns null and
        // needs no locking.
        instance = new SocialModel();
    }

    public static SocialModel getInstance() {
        return instance;
    }

    // stores IDs of players that *this* player is following
    private ArrayList<Long> followingPlayerIDs;

    // stores IDs of players that are following *this* player
    private ArrayList<Long> followersPlayerIDs;

    public SocialModel() {
        this.followingPlayerIDs = new ArrayList<Long>();
        this.followersPlayerIDs = new ArrayList<Long>();
    }

    // region Following Ids

    public void addFollowingPlayerID(long playerID) {
        this.followingPlayerIDs.add(playerID);
    }

    public void addFollowingPlayerIDs(List<Long> ids) {
        this.followingPlayerIDs.addAll(ids);
    }

    public boolean removeFollowingPlayerId(long followingPlayerId) {
        // Long.valueOf selects remove(Object), whereas a plain long would be taken as an index.
        // Only the first matching id is removed, and the result says whether one was found.
        return this.followingPlayerIDs.remove(Long.valueOf(followingPlayerId));
    }

    public boolean playerIsFollowing(long playerID) {
        // contains boxes the long and compares by Long.equals, so ids match by value.
        return this.followingPlayerIDs.contains(playerID);
    }

    public void clearFollowingPlayerIDs() {
        this.followingPlayerIDs.clear();
    }

    // endregion

    // region Followers Ids

    public void addFollowerPlayerID(long playerID) {
        this.followersPlayerIDs.add(playerID);
    }

    public void addFollowerPlayerIDs(List<Long> ids) {
        this.followersPlayerIDs.addAll(ids);
    }

    public void clearFollowersIDs() {
        this.followersPlayerIDs.clear();
    }

    // endregion

    // getters

    public ArrayList<Long> getFollowingPlayerIDs() {
        return this.followingPlayerIDs;
    }

    public ArrayList<Long> getFollowersPlayerIDs() {
        return this.followersPlayerIDs;
    }
}
