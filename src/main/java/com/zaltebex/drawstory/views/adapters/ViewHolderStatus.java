/*
 * Renders one status feed item: a thumbnail loaded from the base URL plus the item's URI, the
 * status text, a fuzzy date, like and comment counts, and a player tag. The constructor sets the
 * drawing dimensions through the base class, finds the views and applies the shared typefaces.
 * bindFeedItem fills the content and bindPlayer fills the tag.
 */
package com.zaltebex.drawstory.views.adapters;

import android.view.View;
import android.widget.TextView;

import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.archive.feed.FeedItem;
import com.zaltebex.drawstory.model.entities.FriendCache;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.views.components.PlayerTag;
import com.zaltebex.drawstory.views.components.SocialStats;

import java.util.Locale;

public class ViewHolderStatus extends ViewHolderBase {

    private PlayerTag playerTag;
    private TextView statusTextView;
    private SocialStats socialStats;

    public ViewHolderStatus(View v) {
        super(v);

        initDrawingDimens(R.dimen.feed_status_image_radius, R.dimen.feed_status_image_padding, R.dimen.feed_status_image_width, R.dimen.feed_status_image_height);

        // container is not declared in this class. This assigns the inherited field.
        container = v.findViewById(R.id.container);
        playerTag = (PlayerTag) v.findViewById(R.id.player_tag);
        playerTag.setNameTypeface(typefaceBold);
        statusTextView = (TextView) v.findViewById(R.id.status_text_view);
        statusTextView.setTypeface(typeface);
        socialStats = (SocialStats) v.findViewById(R.id.social_stats);
        socialStats.getLikesTextView().setTypeface(typeface);
        socialStats.getCommentsTextView().setTypeface(typeface);
    }

    public void bindFeedItem(FeedItem feedItem, String imagesBaseURL) {

        //Image

        String imagePath = imagesBaseURL+feedItem.getUri();

        // The padding is reapplied on every bind, using the same dimen given to initDrawingDimens.
        int padding = (int)drawingImageView.getResources().getDimension(R.dimen.feed_status_image_padding);

        drawingImageView.setPadding(padding, padding, padding, padding);

        loadThumbnail(imagePath, Constants.SMALL_STATUS_IMAGE);

        //Status Text

        if (feedItem.getStatus() != null) {
            // A null status leaves the text from the previous binding in a recycled row.
            statusTextView.setText(feedItem.getStatus());
        }

        //Date

        if (feedItem.getFd() != null) {
            // fd is used when present, and cd is used only when fd is null.
            renderFuzzyDate(feedItem.getFd());
        } else {
            renderFuzzyDate(feedItem.getCd());
        }

        //Likes + Comments

        socialStats.getLikesTextView().setText(String.format(Locale.ENGLISH, "%d", feedItem.getLikes()));
        // Locale.ENGLISH keeps both counts in ASCII digits whatever the device locale is.
        socialStats.getCommentsTextView().setText(String.format(Locale.ENGLISH, "%d", feedItem.getComments()));
    }

    @Override
    protected void bindPlayer(Player player) {

        // A null player leaves the tag unchanged. Here true is passed as the second argument,
        // whereas the pending-story row passes false.
        if (player != null) {
            playerTag.setPlayer(player, true, FriendCache.getInstance().playerIsInCache(player));
        }
    }

    public PlayerTag getPlayerTag() {
        return playerTag;
    }
}
