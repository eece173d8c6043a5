/*
 * Friend request outcomes: the Complete callbacks carry the request, a success flag and a status
 * code, while the Failed ones receive only a Throwable.
 */
package com.zaltebex.drawstory.views.interfaces;

import com.zaltebex.drawstory.model.social.FriendRequest;

public interface IFriendsView {

    void acceptFriendRequestComplete(FriendRequest request, boolean success, int statusCode);

    void acceptFriendRequestFailed(Throwable t);

    void declineFriendRequestComplete(FriendRequest request, boolean success, int statusCode);

    void declineFriendRequestFailed(Throwable t);
}
