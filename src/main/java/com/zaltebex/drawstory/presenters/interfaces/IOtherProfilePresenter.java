/*
 * Declares sending a friend request and reporting a profile with an int reason.
 */
package com.zaltebex.drawstory.presenters.interfaces;

public interface IOtherProfilePresenter {

    void sendFriendRequest(long playerId);

    void reportProfile(long playerId, int reason);
}
