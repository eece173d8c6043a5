/*
 * Declares the friend list and answering friend requests.
 */
package com.zaltebex.drawstory.presenters.interfaces;

import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.model.social.FriendRequest;

import java.util.List;

public interface IFriendsPresenter {

    /**
     * The only call here that returns its result directly instead of reporting it later.
     */
    List<Player> friends();

    void acceptFriendRequest(FriendRequest friendRequest);

    void declineFriendRequest(FriendRequest friendRequest);
}
