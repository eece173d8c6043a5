/*
 * Shows one list with pending friend requests on top and friends below, both kept in a single
 * mixed data list that drives every RecyclerView callback. updateData replaces everything and
 * rebuilds data in that order, and removeFriendRequest drops one request with a removal animation.
 * getItemViewType picks the row kind by whether an entry is a FriendRequest, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder casts the entry back to bind it. Accept and
 * decline taps go to the public listener, which callers set after construction; while it is null
 * the buttons do nothing. The inflater, the friends list and the base view holder come from
 * PlayersAdapter.
 */
package com.zaltebex.drawstory.views.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.model.social.FriendRequest;
import com.zaltebex.drawstory.views.components.CustomButton;

import java.util.ArrayList;
import java.util.List;

public class FriendsAdapter extends PlayersAdapter {
    /**
     * View type codes returned by getItemViewType and compared in onCreateViewHolder; any entry
     * that is not a FriendRequest gets the friend code.
     */
    private int FRIEND_REQUEST_VIEW_TYPE = 0;
    private int FRIEND_VIEW_TYPE = 1;

    private ArrayList<FriendRequest>    friendRequests      = new ArrayList<>();
    /**
     * Backing list for positions: every friend request followed by every friend, rebuilt by
     * updateData.
     */
    private ArrayList<Object>           data;

    public FriendsAdapterListener       listener;

    public FriendsAdapter(PlayersAdapterListener playersAdapterListener) {
        super(playersAdapterListener);
        data = new ArrayList<>();
    }

    /**
     * Clears all three lists before copying, so each call replaces the contents rather than
     * appending; for example 2 requests and 3 friends give requests at positions 0 to 1 and
     * friends at 2 to 4.
     */
    public void updateData(List<FriendRequest> friendRequestList, List<Player> friendList) {
        this.friendRequests.clear();
        this.friends.clear();
        this.data.clear();

        this.friendRequests.addAll(friendRequestList);
        this.friends.addAll(friendList);

        this.data.addAll(this.friendRequests);
        this.data.addAll(this.friends);

        this.notifyDataSetChanged();
    }

    public void removeFriendRequest(FriendRequest friendRequest) {
        this.friendRequests.remove(friendRequest);

        // The index is read before removal because notifyItemRemoved needs the position the row
        // held.
        int index = this.data.indexOf(friendRequest);
        this.data.remove(friendRequest);

        this.notifyItemRemoved(index);

    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }

    //region Override RecyclerView handlers
    @Override
    public int getItemViewType(int position) {
        int viewType;
        Object object = this.data.get(position);
        if (object instanceof FriendRequest) {
            viewType = FRIEND_REQUEST_VIEW_TYPE;
        } else {
            viewType = FRIEND_VIEW_TYPE;
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (this.layoutInflater == null) {
            this.layoutInflater = LayoutInflater.from(parent.getContext());
        }

        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == FRIEND_REQUEST_VIEW_TYPE) {
            View view = layoutInflater.inflate(R.layout.list_item_friend_request, parent, false);
            viewHolder = new FriendRequestViewHolder(view);
        } else if (viewType == FRIEND_VIEW_TYPE) {
            View view = layoutInflater.inflate(R.layout.list_item_player_plus, parent, false);
            viewHolder = new PlayersViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FriendRequestViewHolder) {
            FriendRequestViewHolder friendRequestViewHolder = (FriendRequestViewHolder) holder;
            friendRequestViewHolder.bind((FriendRequest)data.get(position));
        } else if (holder instanceof PlayersAdapter.PlayersViewHolder) {
            PlayersAdapter.PlayersViewHolder playersViewHolder = (PlayersAdapter.PlayersViewHolder) holder;
            playersViewHolder.bindFriend((Player)data.get(position));
        }
    }
    //endregion

    //region ViewHolder
    public class FriendRequestViewHolder extends PlayersViewHolder {
        private CustomButton acceptButton;
        private CustomButton declineButton;

        public FriendRequestViewHolder(View view) {
            super(view);

            this.acceptButton = (CustomButton) view.findViewById(R.id.accept_button);
            this.declineButton = (CustomButton) view.findViewById(R.id.decline_button);

            // Request rows recolor the inherited container blue so they stand apart from plain
            // friend rows built on the same base holder.
            this.container.updateFillColor(this.container.getResources().getColor(R.color.ds_blue));
            this.container.updateBorderColor(this.container.getResources().getColor(R.color.ds_blue_darker));
        }

        public void bind(final FriendRequest friendRequest) {
            // The rosette shows only when getIap() returns 3; setting GONE otherwise matters
            // because holders are recycled between rows.
            if (friendRequest.getIap() == 3) {
                this.rossetteImageView.setVisibility(View.VISIBLE);
            } else {
                this.rossetteImageView.setVisibility(View.GONE);
            }
            loadAvatar(friendRequest.getPlayerImageUrl());
            this.nameTextView.setText(friendRequest.getPlayerName());

            // Listeners are set again on every bind so a recycled holder reports the request it
            // currently shows, not an earlier one.
            this.acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FriendsAdapter.this.listener != null) {
                        FriendsAdapter.this.listener.acceptFriendRequest(friendRequest);
                    }
                }
            });

            this.declineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FriendsAdapter.this.listener != null) {
                        FriendsAdapter.this.listener.declineFriendRequest(friendRequest);
                    }
                }
            });
        }
    }
    //endregion

    public interface FriendsAdapterListener {
        void acceptFriendRequest(FriendRequest friendRequest);
        void declineFriendRequest(FriendRequest friendRequest);
    }
}
