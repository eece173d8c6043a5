/*
 * Renders a story that is waiting for the current player's turn: a preview image, a turn counter
 * message, a fuzzy date and a player tag. bindStory reads the previous turn's sequence number
 * twice. It uses it to choose between that turn's drawing thumbnail and a pencil icon, and to
 * build the counter. bindPlayer overrides the base hook to fill the tag. The drawing dimensions
 * are set once in the constructor through the base class.
 */
package com.zaltebex.drawstory.views.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.entities.FriendCache;
import com.zaltebex.drawstory.model.entities.PendingStory;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.views.components.PlayerTag;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class ViewHolderPendingStory extends ViewHolderBase {

    private PlayerTag playerTag;
    private TextView msgTextView;

    public ViewHolderPendingStory(View v) {
        super(v);

        initDrawingDimens(R.dimen.pending_story_image_radius, R.dimen.pending_story_image_padding, R.dimen.pending_story_image_width, R.dimen.pending_story_image_height);

        msgTextView = (TextView) v.findViewById(R.id.message_text_view);
        msgTextView.setTypeface(typefaceBold);
        playerTag = (PlayerTag) v.findViewById(R.id.player_tag);
        playerTag.setNameTypeface(typefaceBold);
    }

    public void bindStory(PendingStory pendingStory, String imagesBaseURL) {

        // The counter shows sequenceNo+1 out of a fixed 9, so a previous turn numbered 2 gives
        // "(3/9)". Even numbers take the branch that loads the previous turn's drawing path, and
        // odd numbers show the pencil icon.
        int sequenceNo = pendingStory.getPreviousTurn().getSequenceNumber();
        int totalTurns = 9;
        // This is the same dimen passed to initDrawingDimens. It is read again because the pencil
        // branch zeroes the padding on recycled rows.
        int imagePadding = (int)drawingImageView.getResources().getDimension(R.dimen.pending_story_image_padding);

        //Image

        if(sequenceNo%2 == 0) {

            // Clearing the bitmap keeps a recycled row from showing the previous story's image
            // until the thumbnail arrives. Scale type and padding are reset because the other
            // branch sets CENTER and zero padding.
            drawingImageView.setImageBitmap(null);
            drawingImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            drawingImageView.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);

            String imagePath = imagesBaseURL + pendingStory.getPreviousTurn().getDrawingPath();

            loadThumbnail(imagePath, Constants.SMALL_STORY_IMAGE);

        }else{

            drawingImageView.setScaleType(ImageView.ScaleType.CENTER);
            drawingImageView.setPadding(0, 0, 0, 0);

            Picasso.with(drawingImageView.getContext())
                    .load(R.drawable.icon_pencil)
                    .into(drawingImageView);
        }

        //Msg Text

        String yourTurnString = msgTextView.getResources().getString(R.string.your_turn);

        // Locale.ENGLISH keeps the digits in ASCII whatever the device locale is.
        msgTextView.setText(String.format(Locale.ENGLISH, "%s (%d/%d)", yourTurnString, sequenceNo+1, totalTurns));

        //Date

        renderFuzzyDate(pendingStory.getStory().getMd());
    }

    @Override
    protected void bindPlayer(Player player) {

        // A null player leaves the tag as it was. This row passes false as the second argument,
        // while the status row passes true.
        if (player != null) {
            playerTag.setPlayer(player, false, FriendCache.getInstance().playerIsInCache(player));
        }
    }

    public PlayerTag getPlayerTag() {
        return playerTag;
    }
}
