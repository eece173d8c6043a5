/*
 * Shows incoming friend requests and the current player's friends in one list, and lets the user
 * accept or decline requests. populateData reads the received requests from the current Player's
 * FriendRequestManager and the friends from FriendsPresenter, then hands both to FriendsAdapter.
 * It runs on creation, after a successful accept, and whenever a local
 * RECEIVED_FRIEND_REQUESTS_UPDATED broadcast arrives. Accept and decline show the busy dialog
 * until the presenter calls back with the result.
 */
package com.zaltebex.drawstory.views.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.model.social.FriendRequest;
import com.zaltebex.drawstory.model.social.FriendRequestManager;
import com.zaltebex.drawstory.presenters.implementations.FriendsPresenter;
import com.zaltebex.drawstory.presenters.interfaces.IFriendsPresenter;
import com.zaltebex.drawstory.views.adapters.FriendsAdapter;
import com.zaltebex.drawstory.views.adapters.PlayersAdapter;
import com.zaltebex.drawstory.views.interfaces.IFriendsView;

import java.util.List;

public class FriendsActivity extends DrawStoryActivity
        implements IFriendsView, PlayersAdapter.PlayersAdapterListener, FriendsAdapter.FriendsAdapterListener {

    // Presenter object
    private IFriendsPresenter presenter;

    private FriendsAdapter adapter;

    /**
     * Rebuilds the list on each update broadcast; a NullPointerException, such as one from a
     * missing current player, is printed and the list is left as it was.
     */
    private BroadcastReceiver friendRequestsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                populateData();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends);

        configBackButton();

        initPresenter();

        initRecyclerView();

        // Registered for the activity's whole lifetime, so broadcasts also refresh the list while
        // it is in the background.
        LocalBroadcastManager.getInstance(this).registerReceiver(friendRequestsReceiver,
                new IntentFilter(FriendRequestManager.RECEIVED_FRIEND_REQUESTS_UPDATED));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the destroyed activity no longer receives
        // refreshes.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(friendRequestsReceiver);
    }

    private void initPresenter() {
        presenter = new FriendsPresenter(this);
    }

    private void initRecyclerView() {

        adapter = new FriendsAdapter(this);
        // Routes adapter callbacks such as friendSelected and the accept and decline actions to
        // this activity.
        adapter.listener = this;

        // Add the layout manager
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        // Configure and attach adapter
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        if (recyclerView != null) {
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(adapter);
        }

        // Populate data
        try {
            populateData();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    private void populateData() {

        // Fresh pull of incoming friend requests
        List<FriendRequest> friendRequests = Player.currentPlayer().getFriendRequestManager().getReceivedFriendRequests();

        // Fresh pull of friend data
        List<Player> friends = presenter.friends();

        // Send new data to adapter
        adapter.updateData(friendRequests, friends);
    }

    // Adapter listener methods

    public void friendSelected(Player friend) {

        startProfileActivity(friend);

    }

    public void acceptFriendRequest(FriendRequest request) {

        // Show we're doing something
        showBusy();

        // Presenter forwarding to API
        presenter.acceptFriendRequest(request);

    }

    public void declineFriendRequest(FriendRequest request) {

        // Show we're doing something
        showBusy();

        // Presenter forwarding to API
        presenter.declineFriendRequest(request);

    }

    public void acceptFriendRequestComplete(FriendRequest request, boolean success, int statusCode) {

        // Done
        hideBusy();

        // Success re-reads both lists instead of patching the adapter, which removes the accepted
        // request from the list.
        if (success) {

            // Refresh data so the accepted friend request is removed
            populateData();

        } else {
            // Handle network errors
            if (statusCode == 409) {
                // Status 409 gets its own message, already_sent_request; any other failure code
                // shows the generic error.
                toast(getString(R.string.already_sent_request));
            } else {
                toast(getString(R.string.something_went_wrong));
            }

        }

    }

    public void declineFriendRequestComplete(FriendRequest request, boolean success, int statusCode) {

        // Done
        hideBusy();

        // A declined request is removed from the adapter directly, without re-reading either list.
        if (success) {

            // Remove adapter entries
            adapter.removeFriendRequest(request);

        } else {
            // Handle network errors
            toast(getString(R.string.something_went_wrong));
        }

    }

    // IFriendsView methods

    public void acceptFriendRequestFailed(Throwable t) {

        // Show a message
        hideBusy();
        // These Throwable callbacks are the presenter's failure path, separate from the Complete
        // callbacks that carry a status code; they only hide the busy dialog and show the generic
        // error.
        toast(getString(R.string.something_went_wrong));

    }

    public void declineFriendRequestFailed(Throwable t) {

        // Show a message
        hideBusy();
        toast(getString(R.string.something_went_wrong));

    }

}
