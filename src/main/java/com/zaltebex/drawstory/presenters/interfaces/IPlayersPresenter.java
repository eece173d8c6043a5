/*
 * Declares follow lists paged by a next cursor and limit, plus follow, unfollow and friends.
 */
package com.zaltebex.drawstory.presenters.interfaces;

public interface IPlayersPresenter {
    void fetchFollowing(long playerId, String next, int limit);

    void fetchFollowers(long playerId, String next, int limit);

    void followPlayer(long playerId);

    void unfollowPlayer(long playerId);

    void fetchFriends();
}
