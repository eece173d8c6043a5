/*
 * Drives a RecyclerView that shows a player's profile as a list of row types: a header, and, when
 * the player's getIsUser() is true, four more rows for Facebook friends and invite, notification
 * toggles, terms and privacy links, and package and version details. setPlayer stores the player,
 * asks row 0 to redraw and rebuilds the row list; getItemViewType turns each row enum into its
 * int, onCreateViewHolder inflates a layout for that int, and onBindViewHolder hands the row to
 * the matching holder's bind. The inner holders all read the adapter's shared player, listener,
 * ctx and avatar size fields, and pass taps on to the ProfileAdapterListener, which does the real
 * work. setPlayer has to run before any row is bound, because configListData and most bind methods
 * dereference player.
 */
package com.zaltebex.drawstory.views.adapters;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.api.core.NPSession;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.entities.FriendCache;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.model.prefs.SharedPrefsManager;
import com.zaltebex.drawstory.tasks.ImageAsyncTaskHelper;
import com.zaltebex.drawstory.tasks.ImageAsyncTaskParams;
import com.zaltebex.drawstory.views.components.BorderedToggleButton;
import com.zaltebex.drawstory.views.components.BouncyIconLabelButton;
import com.zaltebex.drawstory.views.components.BouncyImageButton;
import com.zaltebex.drawstory.views.components.BouncyLabelButton;
import com.zaltebex.drawstory.views.components.BouncyLabelButton2;
import com.zaltebex.drawstory.views.components.CustomTextView;
import com.zaltebex.drawstory.views.components.DrawStoryTypefaces;

import java.util.ArrayList;

public class ProfileAdapter extends RecyclerView.Adapter {

    /**
     * Rows in display order, where the index is the adapter position; configListData replaces the
     * whole list rather than editing it.
     */
    private ArrayList<ProfileRowType> items = new ArrayList<>();

    private LayoutInflater layoutInflater;
    /**
     * Application context taken from the app singleton when the adapter is built; used for
     * strings, colours, drawables, the stored user ID and package info, never for inflating views.
     */
    private Context ctx = DrawStoryApp.getInstance().getApplicationContext();
    /**
     * Receives every user action from the rows; the holders call it instead of acting themselves,
     * and most of them check it for null at tap time, so setListener may be called after rows are
     * shown.
     */
    private ProfileAdapterListener listener;
    /**
     * Player whose profile is shown; read at bind time and at tap time, so replacing it through
     * setPlayer changes what later taps report.
     */
    private Player player;
    /**
     * Avatar size in pixels, measured once by the header's layout listener; it stays zero until
     * then, and loadAvatar does nothing while either dimension is zero.
     */
    private int imgW;
    private int imgH;

    /**
     * Each constant carries the int that RecyclerView uses as the view type, so the values must
     * stay distinct; getItemViewType returns it and onCreateViewHolder compares against it.
     */
    public enum ProfileRowType {
        Header(0),
        PlayerFacebookConnect(1),
        PlayerFacebookFriendsAndInvite(2),
        PlayerNotifications(3),
        PlayerTermsAndPrivacy(4),
        PlayerDebugDetails(5),
        OtherPlayerNoFacebook(6),
        OtherPlayerAddFriend(7),
        OtherPlayerAlreadyFriends(8);

        private final int value;

        private ProfileRowType(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    /**
     * Callbacks for everything the profile rows can trigger; the adapter only detects taps and
     * passes along the player or the entered text.
     */
    public interface ProfileAdapterListener {
        void connectToFacebook();
        void viewFriends();
        void inviteFriends();
        void updatePlayerNotificationPreference(Player p, String prefStr, boolean flag);
        void showTermsAndConditions();
        void showPrivacyPolicy();
        void addFriend(final Player player);
        void editPlayerAvatar(final Player player);
        void editPlayerName(final Player player, final String newName);
    }

    public ProfileAdapter()  {
        super();
    }

    public void setListener(ProfileAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Order matters: notifyItemChanged(0) first redraws the header with the new player, then
     * configListData rebuilds the rows for that player and refreshes the whole list.
     */
    public void setPlayer(final Player player) {
        this.player = player;
        reloadPlayerHeader();
        configListData();
    }

    /**
     * Header always goes in first, at index 0, which reloadPlayerHeader relies on; for the user
     * the list holds 5 rows, otherwise just the header.
     */
    public void configListData() {
        items = new ArrayList<>();

        items.add(ProfileRowType.Header);
        if (this.player.getIsUser()) {

            items.add(ProfileRowType.PlayerFacebookFriendsAndInvite);
            items.add(ProfileRowType.PlayerNotifications);
            items.add(ProfileRowType.PlayerTermsAndPrivacy);
            items.add(ProfileRowType.PlayerDebugDetails);
        }
        notifyDataSetChanged();
    }

    /**
     * Only requests a full rebind; the badge's visibility is worked out again in
     * PlayerFacebookInviteViewHolder.bind from the player's received friend requests.
     */
    public void removeFriendRequestsBadge() {
        notifyDataSetChanged();
    }

    /**
     * Same as removeFriendRequestsBadge: the badge state comes from player data during bind, not
     * from which of the two is called.
     */
    public void showFriendRequestsBadge() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).value();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }

        RecyclerView.ViewHolder holder = null;
        if (viewType == ProfileRowType.Header.value()) {
            View v = layoutInflater.inflate(R.layout.component_profile_header, parent, false);
            holder = new HeaderViewHolder(v);
        } else if (viewType == ProfileRowType.PlayerFacebookFriendsAndInvite.value()) {
            View v = layoutInflater.inflate(R.layout.list_item_player_facebook_invite, parent, false);
            holder = new PlayerFacebookInviteViewHolder(v);
        } else if (viewType == ProfileRowType.PlayerNotifications.value()) {
            View v = layoutInflater.inflate(R.layout.list_item_player_notifications, parent, false);
            holder = new PlayerNotificationsViewHolder(v);
        } else if (viewType == ProfileRowType.PlayerTermsAndPrivacy.value()) {
            View v = layoutInflater.inflate(R.layout.list_item_terms_and_privacy, parent, false);
            holder = new PlayerTermsAndPrivacyViewHolder(v);
        } else if (viewType == ProfileRowType.PlayerDebugDetails.value()) {
            View v = layoutInflater.inflate(R.layout.list_item_player_debug_details, parent, false);
            holder = new PlayerDetailsViewHolder(v);
        } else if (viewType == ProfileRowType.OtherPlayerAlreadyFriends.value() || viewType == ProfileRowType.OtherPlayerNoFacebook.value()) {
            View v = layoutInflater.inflate(R.layout.list_item_custom_text_view, parent, false);
            holder = new CustomTextViewHolder(v);
        } else if (viewType == ProfileRowType.OtherPlayerAddFriend.value()) {
            View v = layoutInflater.inflate(R.layout.list_item_add_friend, parent, false);
            holder = new AddFriendViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bind();
        } else if (holder instanceof PlayerNotificationsViewHolder) {
            ((PlayerNotificationsViewHolder) holder).bind();
        } else if (holder instanceof PlayerDetailsViewHolder) {
            ((PlayerDetailsViewHolder) holder).bind();
        } else if (holder instanceof PlayerFacebookInviteViewHolder) {
            ((PlayerFacebookInviteViewHolder) holder).bind();
        } else if (holder instanceof CustomTextViewHolder && getItemViewType(position) == ProfileRowType.OtherPlayerAlreadyFriends.value()) {
            ((CustomTextViewHolder) holder).bind(String.format("%s %s", ctx.getString(R.string.already_friends), player.getName()));
        } else if (holder instanceof  CustomTextViewHolder && getItemViewType(position) == ProfileRowType.OtherPlayerNoFacebook.value()) {
            ((CustomTextViewHolder) holder).bind(ctx.getString(R.string.no_facebook));
        } else if (holder instanceof AddFriendViewHolder) {
            ((AddFriendViewHolder) holder).bind();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Position 0 is always the header, because configListData adds it first.
     */
    public void reloadPlayerHeader() {
        notifyItemChanged(0);
    }

    /**
     * Only applies to the user's own profile. It reads the disk cache entry for the same ID and,
     * if its image string differs ignoring case, swaps that entry in as the player through
     * setPlayer, which redraws the header and rebuilds every row.
     */
    public void checkForNewAvatar() {
        if (player != null && player.getIsUser()) {
            Player cachedPlayer = FriendCache.getInstance().friendWithId(this.player.getId(), FriendCache.CacheLocation.DISK);
            if (!cachedPlayer.getImage().equalsIgnoreCase(this.player.getImage())) {
                setPlayer(cachedPlayer);
            }
        }
    }

    /**
     * Shows avatar, name and an optional rosette. When the player's ID matches the stored user ID,
     * it also offers avatar and inline name editing.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        private ImageView avatarImageView;
        private ImageView rossetteImageView;
        private EditText nameTextView;
        private BouncyImageButton editAvatarButton;
        private BouncyImageButton editNameButton;

        public HeaderViewHolder(View view) {
            super(view);
            nameTextView = (EditText)view.findViewById(R.id.name_text_view);
            avatarImageView = (ImageView)view.findViewById(R.id.profile_image_view);
            rossetteImageView = (ImageView)view.findViewById(R.id.rossette_image_view);
            editNameButton = (BouncyImageButton) view.findViewById(R.id.edit_name_button);
            editAvatarButton = (BouncyImageButton) view.findViewById(R.id.edit_avatar_button);

            nameTextView.setTypeface(DrawStoryTypefaces.getBoldTypeface(nameTextView.getContext()));

            // Avatar image layout on global layout listener
            avatarImageView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Runs only while the avatar has no drawable, and removes itself on
                            // that pass, so the size is measured once per holder. A zero height
                            // falls back to the width, so 120 wide by 0 high becomes 120 by 120.
                            // It then rebinds, because any earlier bind skipped the avatar while
                            // the size was still zero.
                            if (avatarImageView.getDrawable() == null) {
                                avatarImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                imgW = avatarImageView.getWidth();
                                imgH = avatarImageView.getHeight();
                                if (imgH == 0) {
                                    imgH = imgW;
                                }
                                bind();
                            }
                        }
                    });
        }

        /**
         * Does nothing without a player; the rosette is shown only when getIap() returns 3 and is
         * hidden for any other value.
         */
        public void bind() {
            if (player != null) {
                loadAvatar();
                nameTextView.setText(player.getName());
                configIfCurrentUser();
                if (player.getIap() == 3) {
                    rossetteImageView.setVisibility(View.VISIBLE);
                } else {
                    rossetteImageView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Passes the measured size with the LARGE_AVATAR_IMAGE constant to ImageAsyncTaskHelper,
         * which loads into the view; before measurement it returns without loading.
         */
        private void loadAvatar() {
            if (imgW > 0 && imgH > 0) {
                String url = player.getImage();
                ImageAsyncTaskParams params = new ImageAsyncTaskParams(url, Constants.LARGE_AVATAR_IMAGE, imgW, imgH, 0, 0);
                ImageAsyncTaskHelper.loadImage(avatarImageView, params);
            }
        }

        private void configIfCurrentUser() {

            // We can only change avatar + name if we're the current user
            long playerId = new SharedPrefsManager().userID(ctx);
            if (playerId == player.getId()) {
                editAvatarButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.editPlayerAvatar(player);
                    }
                });
                editNameButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        allowEditName();
                    }
                });
            } else {
                editAvatarButton.setVisibility(View.GONE);
                editNameButton.setVisibility(View.GONE);
            }
        }

        /**
         * Makes the name field editable in place: it enables and focuses the field, limits it to
         * one line of at most NAME_LIMIT characters, and listens for the Done action. After
         * showing the keyboard it puts the cursor at the end, so "Sam" gets selection 3.
         */
        private void allowEditName() {
            nameTextView.setEnabled(true);
            nameTextView.requestFocus();
            nameTextView.setCursorVisible(true);
            nameTextView.setSingleLine(true);
            nameTextView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Constants.NAME_LIMIT) });
            nameTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        String name = v.getText().toString();
                        // A name needs at least 3 characters, so "Al" is rejected and the field
                        // stays editable; only an accepted name reaches listener.editPlayerName
                        // and ends editing.
                        if (name.length() > 2) {
                            listener.editPlayerName(player, name);
                            disableEditName();
                        }
                        // Done is reported as handled even when the name is rejected, so the
                        // editor does not apply its default Done behaviour to a short name.
                        handled = true;
                    }
                    return handled;
                }
            });

            showSoftKeyboard();
            nameTextView.setSelection(nameTextView.getText().length());
        }

        /**
         * Undoes allowEditName: the keyboard is hidden and the field loses focus, editability and
         * its cursor; the typed text stays on screen until the next bind sets the player's name
         * again.
         */
        private void disableEditName() {
            hideSoftKeyboard();
            nameTextView.clearFocus();
            nameTextView.setEnabled(false);
            nameTextView.setCursorVisible(false);
        }

        private void showSoftKeyboard() {
            // SHOW_IMPLICIT asks the input method to show itself, as though the user had not asked
            // explicitly.
            InputMethodManager imm = (InputMethodManager) nameTextView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(nameTextView, InputMethodManager.SHOW_IMPLICIT);
        }

        private void hideSoftKeyboard() {
            InputMethodManager imm = (InputMethodManager) nameTextView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides whatever input method is attached to the field's window, found by its window
            // token.
            imm.hideSoftInputFromWindow(nameTextView.getWindowToken(), 0);
        }
    }

    /**
     * Shows the player's ID, the app package name and the versionName from PackageManager. If the
     * package lookup throws NameNotFoundException, the trace is printed and the version text is
     * left as it was.
     */
    public class PlayerDetailsViewHolder extends RecyclerView.ViewHolder {
        private TextView packageTextView;
        private TextView versionTextView;
        private TextView playerIdTextView;

        public PlayerDetailsViewHolder(View view) {
            super(view);
            playerIdTextView = (TextView)view.findViewById(R.id.player_id_text_view);
            versionTextView = (TextView)view.findViewById(R.id.version_text_view);
            packageTextView = (TextView)view.findViewById(R.id.package_text_view);
        }

        public void bind() {
            playerIdTextView.setText(player.getId().toString());
            packageTextView.setText(ctx.getPackageName());

            try {
                PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                String version = pInfo.versionName;
                versionTextView.setText(version);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both links are underlined by OR-ing UNDERLINE_TEXT_FLAG into the existing paint flags, so
     * other flags are kept. Taps are wired once per holder here, since the content never depends
     * on the player.
     */
    public class PlayerTermsAndPrivacyViewHolder extends RecyclerView.ViewHolder {

        private TextView termsTextView;
        private TextView privacyTextView;

        public PlayerTermsAndPrivacyViewHolder(View view) {
            super(view);
            termsTextView = (TextView)view.findViewById(R.id.terms_text_view);
            termsTextView.setPaintFlags(termsTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            termsTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.showTermsAndConditions();
                    }
                }
            });

            privacyTextView = (TextView)view.findViewById(R.id.privacy_text_view);
            privacyTextView.setPaintFlags(privacyTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            privacyTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.showPrivacyPolicy();
                    }
                }
            });
        }
    }

    /**
     * Three toggles, in order new turns, completed stories and new friends. Each tap sends the
     * opposite of the player's current preference to the listener and does not change the button
     * itself; the look changes only when bind runs again with updated player data.
     */
    public class PlayerNotificationsViewHolder extends RecyclerView.ViewHolder {
        private BorderedToggleButton toggle1;
        private BorderedToggleButton toggle2;
        private BorderedToggleButton toggle3;

        public PlayerNotificationsViewHolder(View view) {
            super(view);

            toggle1 = (BorderedToggleButton)view.findViewById(R.id.toggle_button_1);
            toggle2 = (BorderedToggleButton)view.findViewById(R.id.toggle_button_2);
            toggle3 = (BorderedToggleButton)view.findViewById(R.id.toggle_button_3);

            toggle1.listener = new BorderedToggleButton.BorderedToggleButtonListener() {
                @Override
                public void buttonUp(BorderedToggleButton button) {
                    if (listener != null) {
                        listener.updatePlayerNotificationPreference(player, Constants.new_turns_preference, !player.getNotifPrefStoryTurn());
                    }
                }
            };

            toggle2.listener = new BorderedToggleButton.BorderedToggleButtonListener() {
                @Override
                public void buttonUp(BorderedToggleButton button) {
                    if (listener != null) {
                        listener.updatePlayerNotificationPreference(player, Constants.completed_stories_preference, !player.getNotifPrefStoryComplete());
                    }
                }
            };

            toggle3.listener = new BorderedToggleButton.BorderedToggleButtonListener() {
                @Override
                public void buttonUp(BorderedToggleButton button) {
                    if (listener != null) {
                        listener.updatePlayerNotificationPreference(player, Constants.new_friends_preference, !player.getNotifPrefNewFriend());
                    }
                }
            };
        }

        public void bind() {
            toggleButtonSelected(toggle1, player.getNotifPrefStoryTurn());
            toggleButtonSelected(toggle2, player.getNotifPrefStoryComplete());
            toggleButtonSelected(toggle3, player.getNotifPrefNewFriend());
        }

        /**
         * Selected draws a pink border with a tick icon; unselected draws a black border with a
         * cross icon.
         */
        public void toggleButtonSelected(BorderedToggleButton button, boolean selected) {
            if (selected) {
                button.updateBorderColor(ctx.getResources().getColor(R.color.ds_pink));
                button.updateIconDrawable(ctx.getResources().getDrawable(R.drawable.icon_notifications_tick));
            } else {
                button.updateBorderColor(ctx.getResources().getColor(R.color.ds_black));
                button.updateIconDrawable(ctx.getResources().getDrawable(R.drawable.icon_notifications_cross));
            }
        }
    }

    /**
     * Friends button with a count, a button that either invites friends or connects to Facebook,
     * and a badge shown while friend requests are waiting.
     */
    public class PlayerFacebookInviteViewHolder extends RecyclerView.ViewHolder {

        BouncyLabelButton2 friendsButton;
        BouncyIconLabelButton inviteButton;
        private ImageView badgeimageView;

        public PlayerFacebookInviteViewHolder(View view) {
            super(view);
            friendsButton = (BouncyLabelButton2) view.findViewById(R.id.friends_button);
            inviteButton = (BouncyIconLabelButton) view.findViewById(R.id.invite_button);
            badgeimageView = (ImageView)view.findViewById(R.id.badge_image_view);
        }

        public void bind() {

            // The displayed count is one less than the number of friends cached on disk, so 5
            // cached entries show 4.
            int count = FriendCache.getInstance().friendsFromDisk().size();
            friendsButton.updateCount(count - 1);

            friendsButton.listener = new BouncyLabelButton2.BouncyLabelButtonListener() {
                @Override
                public void buttonUp(BouncyLabelButton2 button) {
                    if (listener != null) {
                        listener.viewFriends();
                    }
                }
            };

            // Connected only if all three hold: there is a session player, that player
            // authenticates with Facebook, and the Facebook SDK has a current access token.
            boolean connectedToFacebook = false;
            if (NPSession.getInstance().player != null) {
                if (NPSession.getInstance().player.getAuthsFacebook()) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        connectedToFacebook = true;
                    }
                }
            }

            // Connect or Invite depending on Connection
            if (connectedToFacebook) {
                // The label and the listener are both replaced on every bind, so a recycled holder
                // switches correctly between invite and connect.
                inviteButton.getTextView().setText(DrawStoryApp.getInstance().getApplicationContext().getString(R.string.invite_friends));
                inviteButton.listener = new BouncyIconLabelButton.BouncyIconLabelButtonListener() {
                    @Override
                    public void buttonUp(BouncyIconLabelButton button) {
                        if (listener != null) {
                            listener.inviteFriends();
                        }
                    }
                };
            } else {
                inviteButton.getTextView().setText(DrawStoryApp.getInstance().getApplicationContext().getString(R.string.connect));
                inviteButton.listener = new BouncyIconLabelButton.BouncyIconLabelButtonListener() {
                    @Override
                    public void buttonUp(BouncyIconLabelButton button) {
                        if (listener != null) {
                            listener.connectToFacebook();
                        }
                    }
                };
            }

            // The badge is shown only when the received friend request list is not empty. A
            // NullPointerException from a missing manager or list is caught, which leaves the
            // badge as it was.
            try {
                if (player.getFriendRequestManager().getReceivedFriendRequests().size() == 0) {
                    badgeimageView.setVisibility(View.GONE);

                } else  {
                    badgeimageView.setVisibility(View.VISIBLE);
                }
            }
            catch(NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Single button that asks the listener to add the shown player as a friend.
     */
    public class AddFriendViewHolder extends RecyclerView.ViewHolder {

        BouncyLabelButton addFriendButton;

        public AddFriendViewHolder(View view) {
            super(view);
            addFriendButton = (BouncyLabelButton) view.findViewById(R.id.add_friend_button);
        }

        public void bind() {
            // The callback reads the adapter's player field when tapped, not when bound, so it
            // reports whichever player is current at that moment.
            addFriendButton.listener = new BouncyLabelButton.BouncyLabelButtonListener() {
                @Override
                public void buttonUp(BouncyLabelButton button) {
                    if (listener != null) {
                        listener.addFriend(player);
                    }
                }
            };
        }
    }

    /**
     * Plain text row; onBindViewHolder chooses the string from the row type.
     */
    public class CustomTextViewHolder extends RecyclerView.ViewHolder {

        private CustomTextView customTextView;

        public CustomTextViewHolder(View view) {
            super(view);
            customTextView = (CustomTextView) view.findViewById(R.id.text_view);
        }

        public void bind(String string) {
            customTextView.setText(string);
        }
    }
}
