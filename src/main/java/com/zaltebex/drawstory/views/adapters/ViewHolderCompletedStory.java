/*
 * Row for a completed story: a padded drawing thumbnail, an upper-cased "completed" label and a
 * relative date. The constructor sets the thumbnail dimensions before any `bindStory` call loads
 * the thumbnail.
 */
package com.zaltebex.drawstory.views.adapters;

import android.view.View;
import android.widget.TextView;

import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.entities.Story;
import com.zaltebex.drawstory.model.prefs.SharedPrefsManager;

public class ViewHolderCompletedStory extends ViewHolderBase {
    private TextView textView;

    public ViewHolderCompletedStory(View view) {
        super(view);

        initDrawingDimens(R.dimen.pending_story_image_radius,
                R.dimen.pending_story_image_padding,
                R.dimen.pending_story_image_width,
                R.dimen.pending_story_image_height);

        textView = (TextView) view.findViewById(R.id.message_text_view);
        textView.setTypeface(typefaceBold);
    }

    public void bindStory(Story story, String imagesBaseURL) {
        // The current user id comes from shared prefs and is passed to `getThumbnailURL`, so the
        // chosen thumbnail can depend on who is viewing.
        Long currentId = new SharedPrefsManager().userID(DrawStoryApp.getInstance().getApplicationContext());
        String thumbnailURL = imagesBaseURL + story.getThumbnailURL(currentId);
        int padding = (int)drawingImageView.getResources().getDimension(R.dimen.pending_story_image_padding);
        // Padding is applied again on every bind, so a recycled view always has the same inset.
        drawingImageView.setPadding(padding, padding, padding, padding);
        loadThumbnail(thumbnailURL, Constants.SMALL_STORY_IMAGE);
        // `toUpperCase()` uses the device's default locale.
        textView.setText(textView.getResources().getString(R.string.completed_story).toUpperCase());
        renderFuzzyDate(story.getFd());
    }
}
