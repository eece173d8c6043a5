/*
 * Shows one status post as a RecyclerView list: the status row, a tools row of toggle buttons,
 * then comment rows. Every row lives in the mixed `items` list, and the class of each element
 * picks its layout and holder: `getItemViewType` classifies it, `onCreateViewHolder` inflates a
 * layout for it and `onBindViewHolder` fills it. The inner holders read the adapter's `status`,
 * `player`, `rowWidth` and `imagesBaseURL` at bind time, so every setter ends with a full refresh.
 * Taps from holders, the player tag and the comment rows all end up in one
 * `StatusAdapterListener`.
 */
package com.zaltebex.drawstory.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.archive.comments.Comment;
import com.zaltebex.drawstory.model.archive.feed.FeedItem;
import com.zaltebex.drawstory.model.archive.player.PlayerCache;
import com.zaltebex.drawstory.model.entities.FriendCache;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.model.prefs.SharedPrefsManager;
import com.zaltebex.drawstory.tasks.ImageAsyncTaskHelper;
import com.zaltebex.drawstory.tasks.ImageAsyncTaskParams;
import com.zaltebex.drawstory.views.components.BorderedToggleButton;
import com.zaltebex.drawstory.views.components.PlayerTag;
import com.zaltebex.drawstory.views.components.TextDisplay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The adapter is itself the listener for comment holders and the status player tag, and relays
 * each event to `listener`.
 */
public class StatusAdapter extends RecyclerView.Adapter implements ViewHolderComment.ViewHolderCommentListener, PlayerTag.PlayerTagListener {

    public interface StatusAdapterListener {
        void playerSelected(long id);
        void playerSelected(Player player);
        void startStatusSelected();
        void likeStatusSelected();
        void repostStatusSelected();
        void reportStatusSelected();
        void moreStatusSelected();
        void loadMoreCommentsSelected();
        void commentSelected(Comment comment);
    }

    /**
     * Set this before rows can be tapped, because the button and tag handlers call `listener`
     * directly.
     */
    public void setListener(StatusAdapterListener listener) {
        this.listener = listener;
    }

    private StatusAdapterListener listener;

    /**
     * View type codes returned by `getItemViewType` and switched on in `onCreateViewHolder`.
     */
    private static final int STATUS_TYPE = 1;
    private static final int STATUS_UI_TYPE = 2;
    private static final int COMMENT_TYPE = 3;

    /**
     * Element class decides the row: `FeedItem` gives the status row, any `String` gives the tools
     * row and `Comment` gives a comment row. Any other class makes `getItemViewType` throw.
     */
    private ArrayList<Object> items = new ArrayList<>();

    private LayoutInflater layoutInflater;

    /**
     * Comment authors keyed by player id, filled by `updatePlayers`; a repeated id replaces the
     * earlier entry.
     */
    private HashMap<Long, Player> playersMap;

    /**
     * Set by the owner; the status image is requested as a rowWidth by rowWidth square, and 0 or
     * less skips the image load.
     */
    public int rowWidth;

    private FeedItem status;

    /**
     * Receives `items` itself in `addComments` and `addUserComment`, so its edits change the rows
     * directly.
     */
    private CommentsManager commentsManager = new CommentsManager();

    /**
     * Author shown in the status row's player tag; null leaves the tag unset.
     */
    private Player player;

    private String imagesBaseURL;

    public StatusAdapter() {
        Context ctx = DrawStoryApp.getInstance().getApplicationContext();
        // The base URL is read once; each status image URL is this prefix followed by
        // `status.getUri()`.
        imagesBaseURL = new SharedPrefsManager().imagesBaseURLFromConf(ctx);
        playersMap = new HashMap<>();
    }

    public void setStatus(FeedItem status) {
        // Only the first call has any effect, so later calls never add a second status or tools
        // row. Both rows are appended, so they are at positions 0 and 1 only when no comments were
        // added first.
        if (this.status == null) {
            this.status = status;
            items.add(this.status);
            // Placeholder item for the tools row
            items.add("[ UI here ]");
            // The placeholder string's text is never read; only its class matters.
            notifyDataSetChanged();
        }
    }

    public void setPlayer(Player player) {
        this.player = player;
        // A full refresh is needed because `StatusViewHolder.renderPlayer` reads `player` only
        // when the row is bound.
        notifyDataSetChanged();
    }

    public FeedItem getStatus() {
        return status;
    }

    public class StatusViewHolder extends RecyclerView.ViewHolder {
        private PlayerTag playerTag;
        private TextDisplay textInput;
        private ImageView imageView;

        public StatusViewHolder(View view) {
            super(view);
            playerTag = (PlayerTag) view.findViewById(R.id.player_tag);
            textInput = (TextDisplay) view.findViewById(R.id.status_text_input);
            // Lets long status text wrap over several lines instead of being cut to one.
            textInput.getTextView().setSingleLine(false);
            imageView = (ImageView) view.findViewById(R.id.status_image_view);
        }

        public void bind(FeedItem status) {
            textInput.getTextView().setText(status.getStatus());

            renderPlayer();

            if (rowWidth > 0) {
                // Use space in the drawing area
                String url = imagesBaseURL + status.getUri();

                // Width and height are both rowWidth, with zero corner radius and zero margin. For
                // example, rowWidth 1080 requests a 1080×1080 image.
                ImageAsyncTaskParams params = new ImageAsyncTaskParams(
                        url,
                        Constants.LARGE_STATUS_IMAGE,
                        rowWidth, rowWidth, 0, 0
                );
                ImageAsyncTaskHelper.loadImage(imageView, params);
            }
        }

        private void renderPlayer() {
            if (player != null) {
                // The third argument tells the tag whether this player is in `FriendCache`.
                playerTag.setPlayer(player, true, FriendCache.getInstance().playerIsInCache(player));
                // Routes tag taps to `playerTagSelected`, which sends the tag's player to
                // `listener.playerSelected`.
                playerTag.listener = StatusAdapter.this;
            }
        }

    }

    /**
     * Each of the five buttons is wired once in the constructor to its own listener callback,
     * fired on button up.
     */
    public class StatusUIViewHolder extends RecyclerView.ViewHolder {
        private BorderedToggleButton likeButton;
        private BorderedToggleButton repostButton;
        private BorderedToggleButton reportButton;
        private BorderedToggleButton starButton;
        private BorderedToggleButton moreButton;

        public StatusUIViewHolder(View view) {
            super(view);
            likeButton = (BorderedToggleButton) view.findViewById(R.id.likeButton);
            repostButton = (BorderedToggleButton) view.findViewById(R.id.repostButton);
            reportButton = (BorderedToggleButton) view.findViewById(R.id.report_button);
            starButton = (BorderedToggleButton) view.findViewById(R.id.star_button);
            moreButton = (BorderedToggleButton) view.findViewById(R.id.more_button);
            starButton.listener = new BorderedToggleButton.BorderedToggleButtonListener() {
                @Override
                public void buttonUp(BorderedToggleButton button) {
                    listener.startStatusSelected();
                }
            };
            moreButton.listener = new BorderedToggleButton.BorderedToggleButtonListener() {
                @Override
                public void buttonUp(BorderedToggleButton button) {
                    listener.moreStatusSelected();
                }
            };
            likeButton.listener = new BorderedToggleButton.BorderedToggleButtonListener() {
                @Override
                public void buttonUp(BorderedToggleButton button) {
                    listener.likeStatusSelected();
                }
            };
            repostButton.listener = new BorderedToggleButton.BorderedToggleButtonListener() {
                @Override
                public void buttonUp(BorderedToggleButton button) {
                    listener.repostStatusSelected();
                }
            };

            reportButton.listener = new BorderedToggleButton.BorderedToggleButtonListener() {
                @Override
                public void buttonUp(BorderedToggleButton button) {
                    listener.reportStatusSelected();
                }
            };

        }

        /**
         * Only like and star reflect the status. Each has an explicit untoggle branch because a
         * rebound holder would otherwise keep its earlier pink state.
         */
        public void bind() {
            if (status.isLike()) {
                likeButton.toggle(likeButton.getResources().getColor(R.color.ds_pink));
            } else {
                likeButton.untoggle();
            }
            if (status.isFavorite()) {
                starButton.toggle(starButton.getResources().getColor(R.color.ds_pink));
            } else {
                starButton.untoggle();
            }
        }
    }


    /**
     * Classifies by element class. For example, after `setStatus` position 0 is the `FeedItem` and
     * gives STATUS_TYPE, and position 1 is the placeholder string and gives STATUS_UI_TYPE. The
     * exception message carries the position.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof FeedItem) {
            return STATUS_TYPE;
        }
        if (items.get(position) instanceof String) {
            return STATUS_UI_TYPE;
        }
        if (items.get(position) instanceof Comment) {
            return COMMENT_TYPE;
        }
        throw new RuntimeException(String.format(Locale.ENGLISH, "StatusAdapter getItemViewType UNKNOWN TYPE: %d", position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is created from the first parent's context and reused for every later row.
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }

        RecyclerView.ViewHolder rowView = null;
        switch (viewType) {
            case STATUS_TYPE:
                View statusView = layoutInflater.inflate(R.layout.list_item_status_detail, parent, false);
                rowView = new StatusViewHolder(statusView);
                break;
            case STATUS_UI_TYPE:
                View uiView = layoutInflater.inflate(R.layout.list_item_status_tools, parent, false);
                rowView = new StatusUIViewHolder(uiView);
                break;
            case COMMENT_TYPE:
                View commentView = layoutInflater.inflate(R.layout.list_item_comment, parent, false);
                rowView = new ViewHolderComment(commentView);
                break;
        }

        return rowView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class, which matches the element class `getItemViewType` saw
        // at the same position.
        if (holder instanceof StatusViewHolder) {
            FeedItem feedItem = (FeedItem) items.get(position);
            ((StatusViewHolder)holder).bind(feedItem);
        }
        else if (holder instanceof StatusUIViewHolder) {
            ((StatusUIViewHolder)holder).bind();
        }
        else if (holder instanceof ViewHolderComment) {
            Comment comment = (Comment) items.get(position);
            // Looks in `playersMap` first and falls back to a new `PlayerCache` lookup. The result
            // can still be null, for example for the load-more row with id -1, and then
            // `bindComment` skips the avatar.
            Player player = playersMap.get(comment.getPlayerId());
            if (player == null) {
                PlayerCache cache = new PlayerCache();
                player = cache.getPlayer(comment.getPlayerId());
            }
            ((ViewHolderComment)holder).listener = this;
            ((ViewHolderComment)holder).bindComment(comment, player);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Merges authors into `playersMap`, then refreshes every row so that comment rows bound before
     * the authors arrived pick them up.
     */
    public void updatePlayers(List<Player> players) {
        for (Player player : players) {
            playersMap.put(player.getId(), player);
        }
        notifyDataSetChanged();
    }

    @Override
    public void playerTagSelected(PlayerTag tag) {
        // Tag taps report the tag's own player, not the adapter's `player` field.
        listener.playerSelected(tag.getPlayer());
    }

    @Override
    public void commentPlayerSelected(Player player) {
        listener.playerSelected(player);
    }

    @Override
    public void loadMoreCommentsSelected() {
        listener.loadMoreCommentsSelected();
    }

    @Override
    public void commentSelected(Comment comment) {
        listener.commentSelected(comment);
    }

    public void addComments(List<Comment> comments, int commentsBatchSize, boolean allCommentsLoaded) {
        // The comments manager edits `items` in place; the full refresh afterwards makes the list
        // show the new rows.
        commentsManager.addComments(items, comments, commentsBatchSize, allCommentsLoaded);
        notifyDataSetChanged();
    }

    public void addUserComment(Comment comment) {
        // Same in-place edit and full refresh as `addComments`, for one comment written by the
        // user.
        commentsManager.addUserComment(items, comment);
        notifyDataSetChanged();
    }
}
