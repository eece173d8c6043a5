/*
 * Supplies the friends list from the in-memory FriendCache, and forwards accepting and declining
 * friend requests to the current player's FriendRequestManager. The list method is synchronous and
 * builds a new sorted copy each time. The request methods report back through callbacks. If
 * getting the manager throws NullPointerException, the view gets the matching failure with a null
 * throwable.
 */
package com.zaltebex.drawstory.presenters.implementations;

import com.zaltebex.drawstory.model.entities.FriendCache;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.model.social.FriendRequest;
import com.zaltebex.drawstory.model.social.FriendRequestManager;
import com.zaltebex.drawstory.presenters.interfaces.IFriendsPresenter;
import com.zaltebex.drawstory.views.interfaces.IFriendsView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FriendsPresenter implements IFriendsPresenter {

    private IFriendsView view;

    public FriendsPresenter(IFriendsView view) {
        this.view = view;
    }

    @Override
    public List<Player> friends() {
        // Copied into a new list, so the removal and sort below act on the copy, not on the
        // collection the cache returned.
        List<Player> friends = new ArrayList<>(FriendCache.getInstance().friendsFromMemory());
        // Removes the current player by equals in case the cache includes them; if they are
        // absent, the list is unchanged.
        friends.remove(Player.currentPlayer());
        // Sorts by name ignoring case, so "bob", "Alice" and "carl" come out as Alice, bob, carl.
        Collections.sort(friends, new Comparator<Player>() {
            @Override
            public int compare(Player lhs, Player rhs) {
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        });
        return friends;
    }

    @Override
    public void acceptFriendRequest(FriendRequest friendRequest) {
        try {
            // onResponse passes success and statusCode through unchanged, leaving it to the view
            // to act on an unsuccessful status. onError passes on the thrown cause.
            Player.currentPlayer().getFriendRequestManager().acceptFriendRequest(friendRequest, new FriendRequestManager.ActionFriendRequestResponse() {
                @Override
                public void onResponse(FriendRequest friendRequest, boolean success, int statusCode) {
                    if (view != null) {
                        view.acceptFriendRequestComplete(friendRequest, success, statusCode);
                    }
                }

                @Override
                public void onError(Throwable t) {
                    if (view != null) {
                        view.acceptFriendRequestFailed(t);
                    }
                }
            });
        }catch(NullPointerException e){
            // A missing current player or manager ends here. The view then gets
            // acceptFriendRequestFailed with null instead of a throwable.
            e.printStackTrace();
            if (view != null) {
                view.acceptFriendRequestFailed(null);
            }
        }
    }

    @Override
    public void declineFriendRequest(FriendRequest friendRequest) {
        try {
            Player.currentPlayer().getFriendRequestManager().declineFriendRequest(friendRequest, new FriendRequestManager.ActionFriendRequestResponse() {
                @Override
                public void onResponse(FriendRequest friendRequest, boolean success, int statusCode) {
                    if (view != null) {
                        view.declineFriendRequestComplete(friendRequest, success, statusCode);
                    }
                }

                @Override
                public void onError(Throwable t) {
                    if (view != null) {
                        view.declineFriendRequestFailed(t);
                    }
                }
            });
        }catch(NullPointerException e){
            // Same fallback for decline: declineFriendRequestFailed gets null when no manager
            // could be reached.
            e.printStackTrace();
            if (view != null) {
                view.declineFriendRequestFailed(null);
            }
        }
    }
}
