package com.zaltebex.drawstory.views.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.tasks.ImageAsyncTaskHelper;
import com.zaltebex.drawstory.tasks.ImageAsyncTaskParams;
import com.zaltebex.drawstory.utils.ScreenUtils;
import com.zaltebex.drawstory.views.components.BorderedFillLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-row-type list of players. Each row is tappable and reports the tapped player through
 * PlayersAdapterListener.
 */
public class PlayersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {
    protected ArrayList<Player> friends;
    protected LayoutInflater layoutInflater;
    private PlayersAdapter.PlayersAdapterListener listener;

    /**
     * The listener must not be null; the row click calls it without a check.
     */
    public PlayersAdapter(PlayersAdapterListener listener) {
        friends = new ArrayList<>();
        this.listener = listener;
    }

    /**
     * On create we create the matching view holder, based on the int value of the view type
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }

        View v = layoutInflater.inflate(R.layout.list_item_player_plus, parent, false);
        return new PlayersAdapter.PlayersViewHolder(v);
    }

    /**
     * On bind view holder we simply tell the view holder to update itself with the object data
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position indexes straight into friends, so getItemCount must match its size.
        Player friend = friends.get(position);
        PlayersViewHolder viewHolder = (PlayersViewHolder) holder;
        viewHolder.bindFriend(friend);
    }

    /**
     * Total number of rows in the recycler view is just the number of items we have saved
     */
    @Override
    public int getItemCount() {
        return friends.size();
    }

    /**
     * Appends the given players to the displayed list
     */
    public void updateFriends(List<Player> providedFriends) {
        // Appends rather than replaces; duplicates are kept. Call clearFriends first to show a
        // fresh list.
        friends.addAll(providedFriends);
        notifyDataSetChanged();
    }

    /**
     * Retrieve the players being displayed in the adapter
     */
    public ArrayList<Player> getFriends() {
        // Returns the backing list itself. Changes made through it skip notifyDataSetChanged, so
        // the view is not told.
        return friends;
    }

    public void clearFriends() {
        friends.clear();
        notifyDataSetChanged();
    }

    /**
     * The Players View Holder
     * This holds the views needed to display a single player in the list
     */
    public class PlayersViewHolder extends RecyclerView.ViewHolder {
        protected BorderedFillLayout container;
        protected BorderedFillLayout avatarImageLayout;
        protected ImageView avatarImageView;
        protected ImageView rossetteImageView;
        protected TextView activeTextView;
        protected TextView nameTextView;

        public PlayersViewHolder(View v) {
            super(v);

            container = (BorderedFillLayout) v.findViewById(R.id.container);
            avatarImageLayout = (BorderedFillLayout) v.findViewById(R.id.avatar_image_layout);
            avatarImageView = (ImageView) v.findViewById(R.id.avatar_image_view);
            rossetteImageView = (ImageView) v.findViewById(R.id.rossette_image_view);
            activeTextView = (TextView) v.findViewById(R.id.active_text_view);
            nameTextView = (TextView) v.findViewById(R.id.name_text_view);
        }

        public void bindFriend(final Player friend) {
            renderContainer(friend);
            nameTextView.setText(friend.getName());

            loadAvatar(friend.getImage());

            //recipient container listener
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.friendSelected(friend);
                }
            });

            // rossette (if necessary)
            if (friend.getIap() == 3) {
                rossetteImageView.setVisibility(View.VISIBLE);
            }
            else {
                rossetteImageView.setVisibility(View.GONE);
            }
        }

        /**
         * Protected so subclasses can colour rows per player. Here every row gets the same fill
         * and border, whatever friend is passed.
         */
        protected void renderContainer(Player friend) {
            //fill the entire row green
            container.updateFillColor(container.getResources().getColor(R.color.ds_green));

            //everyone gets a green outline
            container.updateBorderColor(container.getResources().getColor(R.color.ds_green_darker));
        }

        // Load Avatar
        protected void loadAvatar(String url) {
            //get variables for image sizing
            Resources res = avatarImageView.getResources();
            Context ctx = avatarImageView.getContext();
            float avatarRadiusDP = res.getDimension(R.dimen.choose_recipient_avatar_radius);
            float avatarMarginDP = res.getDimension(R.dimen.choose_recipient_avatar_margin);
            int avatarRadius = (int)ScreenUtils.convertDpToPixel(avatarRadiusDP, ctx);
            int avatarMargin = (int)ScreenUtils.convertDpToPixel(avatarMarginDP, ctx);
            int avatarWidth = (int)ScreenUtils.convertDpToPixel(res.getDimension(R.dimen.choose_recipient_avatar_width), ctx);
            int avatarHeight = (int)ScreenUtils.convertDpToPixel(res.getDimension(R.dimen.choose_recipient_avatar_height), ctx);

            //load image
            ImageAsyncTaskParams params = new ImageAsyncTaskParams(url, Constants.MEDIUM_AVATAR_IMAGE, avatarWidth, avatarHeight, avatarRadius, avatarMargin);
            ImageAsyncTaskHelper.loadImage(avatarImageView, params);
        }
    }

    /**
     * Players adapter listener
     * Call the friendSelected method when the user clicks on a player in the list
     */
    public interface PlayersAdapterListener {
        void friendSelected(Player friend);
    }
}
