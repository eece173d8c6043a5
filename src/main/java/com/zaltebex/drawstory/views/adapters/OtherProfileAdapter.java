/*
 * Builds the rows of a RecyclerView that shows another player's profile: a header row always comes
 * first, followed by zero or more action rows chosen from the player's Facebook id, the in-memory
 * friend cache and the current player's sent friend requests. setPlayer and refresh rebuild that
 * row list in configListData and then notify the view. Each row type's int value doubles as its
 * view type, which onCreateViewHolder maps to one of three holders and onBindViewHolder fills.
 * Button presses in the holders go to the optional OtherProfileAdapterListener along with the
 * current player. The avatar size measured by a header holder is kept in adapter fields and reused
 * by later header binds.
 */
package com.zaltebex.drawstory.views.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;

import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.entities.FriendCache;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.tasks.ImageAsyncTaskHelper;
import com.zaltebex.drawstory.tasks.ImageAsyncTaskParams;
import com.zaltebex.drawstory.views.components.BorderedToggleButton;
import com.zaltebex.drawstory.views.components.BouncyIconLabelButton;
import com.zaltebex.drawstory.views.components.CustomTextView;
import com.zaltebex.drawstory.views.components.DrawStoryTypefaces;

import java.util.ArrayList;

/**
 * Raw adapter type, so holders arrive as the base ViewHolder and are cast according to the row's
 * view type.
 */
public class OtherProfileAdapter extends RecyclerView.Adapter  {

    //view types
    public enum OtherProfileRowType {
        /**
         * These ints are what getItemViewType returns and what onCreateViewHolder compares
         * against, so the four values must stay distinct.
         */
        OtherPlayerHeader(0),
        OtherPlayerAddFriendFacebook(1),
        OtherPlayerAddFriendDrawStory(2),
        OtherPlayerAlreadyFriends(3);

        private final int value;

        private OtherProfileRowType(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }
    }

    //listener
    public interface OtherProfileAdapterListener {
        /**
         * Called from the header's report button on release, with the profile's player.
         */
        public void reportProfile(Player player);
        /**
         * Called when the button showing the Facebook icon is released.
         */
        public void viewFacebookProfile(Player player);
        /**
         * Called when the button showing the add_friend icon is released.
         */
        public void addDrawStoryFriend(Player player);
    }

    //data
    private OtherProfileAdapterListener listener;
    /**
     * Null until setPlayer is called; the header's bind skips all rendering while it is null.
     */
    private Player player;
    /**
     * List index equals adapter position, and order equals display order; the header is always at
     * index 0.
     */
    private ArrayList<OtherProfileRowType> items;
    private LayoutInflater layoutInflater;
    private Context ctx;

    //image
    private int imgW;
    /**
     * Shared by every header holder; both stay zero until a layout pass measures the avatar, and
     * loadAvatar does nothing while either is zero.
     */
    private int imgH;

    public OtherProfileAdapter() {
        //data
        this.items = new ArrayList<>();
        // Application context, used for the string lookup in the already-friends row.
        this.ctx = DrawStoryApp.getInstance().getApplicationContext();
    }

    public void setListener(OtherProfileAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Rows depend on the player, so they are rebuilt before the view is told to redraw.
     */
    public void setPlayer(Player player) {
        this.player = player;
        configListData();
        notifyDataSetChanged();
    }

    /**
     * Recomputes rows for the same player, picking up changes in the friend cache or in the sent
     * requests.
     */
    public void refresh() {
        configListData();
        notifyDataSetChanged();
    }

    /**
     * Worked cases: a player with a Facebook id who is neither a friend nor has a pending request
     * gives [Header, AddFriendDrawStory, AddFriendFacebook]; a friend with no Facebook id gives
     * [Header, AlreadyFriends]; a friend with a Facebook id gives [Header, AddFriendFacebook].
     */
    private void configListData() {
        //init
        items = new ArrayList<>();
        items.add(OtherProfileRowType.OtherPlayerHeader);

        //logic variables
        boolean hasFbId = false;
        boolean alreadyFriends = false;
        boolean drawStoryRequest = false;

        //determine hasFbId
        try {
            // A null id and an empty id both count as having no Facebook id.
            if (player.getFacebookId() != null && !player.getFacebookId().isEmpty()) {
                hasFbId = true;
            }
            else {
                hasFbId = false;
            }

            // determine alreadyFriends
            alreadyFriends = (FriendCache.getInstance().friendWithId(player.getId(), FriendCache.CacheLocation.MEMORY) != null);

            // determine drawStoryRequest
            drawStoryRequest = Player.currentPlayer().getFriendRequestManager().getSentFriendRequestIds().contains(player.getId());
        } catch(NullPointerException e) {
            // Flags set before the exception keep their values, and the flags after it stay false.
            e.printStackTrace();
        }

        //add friend section
        if (!alreadyFriends  && !drawStoryRequest && !playerIsDrawStoryUser()) {
            // The request row is offered only when the two are not friends and no request from the
            // current player is already pending.
            items.add(OtherProfileRowType.OtherPlayerAddFriendDrawStory);
        }
        if (hasFbId && !playerIsDrawStoryUser()) {
            // Shown whenever a Facebook id exists, regardless of friendship.
            items.add(OtherProfileRowType.OtherPlayerAddFriendFacebook);
        }
        if (alreadyFriends && !hasFbId && !playerIsDrawStoryUser()) {
            // Requiring no Facebook id means a friend gets either the Facebook row or this text,
            // never both.
            items.add(OtherProfileRowType.OtherPlayerAlreadyFriends);
        }
    }

    private boolean playerIsDrawStoryUser() {
        long drawStoryUserDev = 5836309121728512L;
        long drawStoryUserPro = 6000549409325056L;

        // Compares the player's id against two fixed ids; a match suppresses every action row and
        // hides the report button in the header.
        return (player.getId() == drawStoryUserDev || player.getId() == drawStoryUserPro);
    }

    public int getItemViewType(int position) {
        // The position indexes straight into items, so it must be below getItemCount.
        return items.get(position).value();
    }

    /**
     * On create we create the matching view holder, based on the int value of the view type
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Created once from the first parent's context and reused for all later rows.
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }

        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == OtherProfileRowType.OtherPlayerHeader.value()) {
            View v = layoutInflater.inflate(R.layout.component_other_profile_header, parent, false);
            viewHolder = new HeaderViewHolder(v);
        }
        else if (viewType == OtherProfileRowType.OtherPlayerAddFriendDrawStory.value() || viewType == OtherProfileRowType.OtherPlayerAddFriendFacebook.value()) {
            View v = layoutInflater.inflate(R.layout.list_item_add_friend_single_button, parent, false);
            viewHolder = new AddFriendViewHolder(v);
        }
        else if (viewType == OtherProfileRowType.OtherPlayerAlreadyFriends.value()) {
            View v = layoutInflater.inflate(R.layout.list_item_custom_text_view, parent, false);
            viewHolder = new CustomTextViewHolder(v);
        }
        return viewHolder;
    }

    /**
     * On bind view holder we simply tell the view holder to update itself with the object data
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header is matched by holder class, but the add-friend rows need the view type
        // because they share a holder class.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder)holder).bind();
        }
        else if (getItemViewType(position) == OtherProfileRowType.OtherPlayerAddFriendDrawStory.value()) {
            ((AddFriendViewHolder)holder).bind(R.drawable.add_friend, R.string.add_friend);
        }
        else if (getItemViewType(position) == OtherProfileRowType.OtherPlayerAddFriendFacebook.value()) {
            ((AddFriendViewHolder)holder).bind(R.drawable.icon_facebook_small, R.string.view_profile);
        }
        else if (holder instanceof CustomTextViewHolder && getItemViewType(position) == OtherProfileRowType.OtherPlayerAlreadyFriends.value()) {
            ((CustomTextViewHolder)holder).bind(String.format("%s %s", ctx.getString(R.string.already_friends), player.getName()));
        }
    }

    /**
     * Total number of rows in the recycler view is just the number of items we have saved
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Profile header
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private ImageView rossetteImageView;
        /**
         * Shows the name in an EditText, which bind makes read-only.
         */
        private EditText nameTextView;
        private BorderedToggleButton reportButton;
        private ImageView avatarImageView;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            rossetteImageView = (ImageView) itemView.findViewById(R.id.rossette_image_view);

            // Player Name
            nameTextView = (EditText) itemView.findViewById(R.id.name_text_view);
            nameTextView.setTypeface(DrawStoryTypefaces.getBoldTypeface(nameTextView.getContext()));

            reportButton = (BorderedToggleButton) itemView.findViewById(R.id.report_button);

            // Player's Avatar
            avatarImageView = (ImageView) itemView.findViewById(R.id.profile_image_view);

            // track change in size of view (track to get required info)
            ViewTreeObserver vto = avatarImageView.getViewTreeObserver();
            // Width and height are zero before layout, so the size is read once the view has been
            // measured.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Acts only while no avatar image is set; after it fires, the listener is
                    // removed and does not run again for this holder.
                    if (avatarImageView.getDrawable() == null) {
                        // remove listener and update image with new image size
                        avatarImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        imgW = avatarImageView.getWidth();
                        imgH = avatarImageView.getHeight();

                        // set default h == w
                        if (imgH == 0) {
                            // A zero height falls back to a square, so a measured 120x0 becomes
                            // 120x120.
                            imgH = imgW;
                        }

                        // Rebinds so that loadAvatar runs now that a nonzero size is known.
                        bind();
                    }
                }
            });
        }

        /**
         * Bind data to views
         */
        public void bind() {
            // With no player set, the views keep whatever they already show.
            if (player != null) {
                // render avatar
                loadAvatar();

                // render name
                nameTextView.setText(player.getName());
                // Disabling focus, input and cursor turns the EditText into a read-only label.
                nameTextView.clearFocus();
                nameTextView.setEnabled(false);
                nameTextView.setCursorVisible(false);

                // render rossette
                if (player.getIap() == 3) {
                    // Only an iap value of exactly 3 shows the rosette; every other value hides
                    // it.
                    rossetteImageView.setVisibility(View.VISIBLE);
                }
                else {
                    rossetteImageView.setVisibility(View.GONE);
                }

                // report button (prevent reporting of DrawStory users)
                if (playerIsDrawStoryUser()) {
                    reportButton.setVisibility(View.GONE);
                }
                else {
                    reportButton.setVisibility(View.VISIBLE);
                    // A fresh listener on each bind; it reads the adapter's player field when
                    // pressed, not when bound.
                    reportButton.listener = new BorderedToggleButton.BorderedToggleButtonListener() {
                        @Override
                        public void buttonUp(BorderedToggleButton button) {
                            // Presses are ignored while no adapter listener is set.
                            if (listener != null) {
                                listener.reportProfile(player);
                            }
                        }
                    };
                }
            }
        }

        /**
         * Update player's avatar image
         */
        private void loadAvatar() {
            //View Profile
            if (imgW > 0 && imgH > 0) {
                String url = player.getImage();
                // The last two arguments are zero radius and margin, matching the argument order
                // PlayersAdapter uses for its rounded avatars.
                ImageAsyncTaskParams params = new ImageAsyncTaskParams(url, Constants.LARGE_AVATAR_IMAGE, imgW, imgH, 0, 0);
                ImageAsyncTaskHelper.loadImage(avatarImageView, params);
            }
        }
    }

    /**
     * Add friend button (used for two cases, FB and DS friend request)
     */
    public class AddFriendViewHolder extends RecyclerView.ViewHolder {
        private BouncyIconLabelButton button;

        public AddFriendViewHolder(View itemView) {
            super(itemView);

            button = (BouncyIconLabelButton) itemView.findViewById(R.id.button);
        }

        /**
         * The icon id both sets the image and later picks the callback, so the drawable chosen in
         * onBindViewHolder decides what a press does.
         */
        public void bind(final int iconId, final int stringId) {
            // context
            Context ctx = DrawStoryApp.getInstance().getApplicationContext();

            // icon
            Drawable drawable = ctx.getResources().getDrawable(iconId);
            button.getImageView().setImageDrawable(drawable);

            // text
            String str = ctx.getResources().getString(stringId);
            button.getTextView().setText(str);

            // listener
            button.listener = new BouncyIconLabelButton.BouncyIconLabelButtonListener() {
                @Override
                public void buttonUp(BouncyIconLabelButton bouncyIconLabelButton) {
                    // Any icon id other than these two leaves the press with no effect.
                    if(iconId == R.drawable.add_friend) {
                        if (listener != null) {
                            listener.addDrawStoryFriend(player);
                        }
                    }
                    else if (iconId == R.drawable.icon_facebook_small) {
                        if (listener != null) {
                            listener.viewFacebookProfile(player);
                        }
                    }
                }
            };
        }
    }

    /**
     * Custom text view
     */
    public class CustomTextViewHolder extends RecyclerView.ViewHolder {
        private CustomTextView customTextView;

        public CustomTextViewHolder(View itemView) {
            super(itemView);

            customTextView = (CustomTextView) itemView.findViewById(R.id.text_view);
        }

        /**
         * Used only for the already-friends row, which onBindViewHolder fills with the localized
         * prefix followed by the player's name.
         */
        public void bind(String string) {
            customTextView.setText(string);
        }
    }
}
