/*
 * Declares the profile screen's calls: two counters, loading a player, their social feed by cursor
 * and limit, their following and followers, a notification channel switch, renaming, and follow or
 * unfollow.
 */
package com.zaltebex.drawstory.presenters.interfaces;

import com.zaltebex.drawstory.model.entities.Player;

public interface IProfilePresenter {

    void incProfileViewCount();
    void getProfileViewCount();

    void incProfileFTUECount();
    void getProfileFTUECount();

    void fetchPlayer(long playerId);

    void fetchPlayerSocialFeed(long playerId, int limit, String cursor);

    void refreshPlayerSocialFeed(long playerId, int limit, String cursor);

    void fetchCurrentUsersFollowing(long playerId);

    void fetchCurrentUsersFollowers(long playerId);

    /**
     * The channel is named by a string and switched on or off for the given player.
     */
    void updatePlayerNotificationPreference(Player player, String channel, boolean enabled);

    void editPlayerName(long playerId, String name);

    void followPlayer(long playerId);

    void unfollowPlayer(long playerId);
}
