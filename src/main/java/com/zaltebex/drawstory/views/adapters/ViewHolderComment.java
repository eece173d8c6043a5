/*
 * Binds one comment row, which is either a normal comment or the "load more comments" row that the
 * adapter marks with player id -1. Each bind sets the row's text color, avatar visibility,
 * container click handler and avatar tap handler, so a recycled holder never keeps handlers from
 * its earlier role. Taps go to the public `listener`, which the adapter assigns before every bind.
 */
package com.zaltebex.drawstory.views.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.archive.comments.Comment;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.tasks.ImageAsyncTaskHelper;
import com.zaltebex.drawstory.tasks.ImageAsyncTaskParams;
import com.zaltebex.drawstory.utils.ScreenUtils;
import com.zaltebex.drawstory.views.components.BorderedImageView;
import com.zaltebex.drawstory.views.components.BouncyView;
import com.zaltebex.drawstory.views.components.CustomTextView;

public class ViewHolderComment extends RecyclerView.ViewHolder {

    public interface ViewHolderCommentListener {
        void commentPlayerSelected(Player player);
        void loadMoreCommentsSelected();
        void commentSelected(Comment comment);
    }

    private ViewGroup commentContainer;

    private CustomTextView textView;
    private BorderedImageView avatarImageView;
    private BouncyView avatarImageContainer;

    /**
     * Assigned by `StatusAdapter` before each `bindComment`; the container handlers call it
     * directly.
     */
    public ViewHolderCommentListener listener;

    public ViewHolderComment(View view) {
        super(view);
        textView = (CustomTextView) view.findViewById(R.id.comment_text_view);
        avatarImageView = (BorderedImageView) view.findViewById(R.id.avatar_image_view);
        avatarImageContainer = (BouncyView) view.findViewById(R.id.avatar_image_container);
        commentContainer = (ViewGroup) view.findViewById(R.id.comment_container);
    }

    public void bindComment(final Comment comment, final Player player) {
        textView.setText(comment.getComment());
        // Without a player, no avatar is loaded and the image view keeps whatever it showed
        // before.
        if (player != null) {
            loadAvatar(player.getImage());
        }
        // A player id of -1 marks the "load more comments" row
        if (comment.getPlayerId() == -1) {
            // INVISIBLE rather than GONE keeps the avatar's space, so load-more text lines up with
            // normal comments.
            avatarImageView.setVisibility(View.INVISIBLE);
            textView.setTextColor(textView.getResources().getColor(R.color.ds_grey));
            commentContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.loadMoreCommentsSelected();
                }
            });
            // A recycled comment row's avatar tap would still open that comment's player.
            avatarImageContainer.listener = null;
        } else {
            avatarImageView.setVisibility(View.VISIBLE);
            textView.setTextColor(textView.getResources().getColor(R.color.ds_black));
            // Captures this comment, so a tap always reports the comment from the latest bind.
            commentContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.commentSelected(comment);
                }
            });
            // The player may be null here and is passed on as-is.
            avatarImageContainer.listener = new BouncyView.BouncyViewListener() {
                @Override
                public void bouncyViewOnButtonUp(BouncyView bouncyView) {
                    if (listener != null) {
                        listener.commentPlayerSelected(player);
                    }
                }
            };

        }
    }

    /**
     * Width and height both come from `feed_avatar_size`, so avatars are square, and they are
     * cached as small avatars.
     */
    protected void loadAvatar(String url) {
        Resources res = avatarImageView.getResources();
        Context ctx = avatarImageView.getContext();
        int avatarRadius = (int) ScreenUtils.convertDpToPixel(res.getDimension(R.dimen.feed_status_avatar_radius), ctx);
        int avatarMargin = (int) ScreenUtils.convertDpToPixel(res.getDimension(R.dimen.feed_status_avatar_padding), ctx);
        int avatarWidth = (int) ScreenUtils.convertDpToPixel(res.getDimension(R.dimen.feed_avatar_size), ctx);
        int avatarHeight = (int) ScreenUtils.convertDpToPixel(res.getDimension(R.dimen.feed_avatar_size), ctx);

        ImageAsyncTaskParams params = new ImageAsyncTaskParams(url, Constants.SMALL_AVATAR_IMAGE, avatarWidth, avatarHeight, avatarRadius, avatarMargin);
        ImageAsyncTaskHelper.loadImage(avatarImageView.getImageView(), params);
    }

}
