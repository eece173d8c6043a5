/*
 * Declares a limited, paginated player search plus follow and unfollow.
 */
package com.zaltebex.drawstory.presenters.interfaces;

public interface IFindFriendsPresenter {

    void search(String query, int limit, String paginator);

    void followPlayer(long playerId);

    void unfollowPlayer(long playerId);

}
