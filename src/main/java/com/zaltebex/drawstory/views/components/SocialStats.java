/*
 * Compound view for like and comment counts. It inflates its layout into itself and caches the two
 * text views and two icons, so callers can fill and restyle them through the getters. All three
 * constructors run the same init and read no XML attributes.
 */
package com.zaltebex.drawstory.views.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltebex.drawstory.R;

public class SocialStats extends LinearLayout {

    protected TextView likesTextView;
    protected TextView commentsTextView;
    protected ImageView likesimageView;
    protected ImageView commentsImageView;

    public SocialStats(Context context) {
        super(context);
        init();
    }

    public SocialStats(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SocialStats(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected void init() {
        // Inflating into this makes the layout's views children of this view, which the lookups
        // below depend on.
        inflate(getContext(), R.layout.component_social_stats, this);
        likesTextView = (TextView) findViewById(R.id.likes_text_view);
        commentsTextView = (TextView) findViewById(R.id.comments_text_view);
        likesimageView = (ImageView) findViewById(R.id.likes_image_view);
        commentsImageView = (ImageView) findViewById(R.id.comments_image_view);
    }

    /**
     * Returns the cached view, and callers set text and images on it directly.
     */
    public TextView getLikesTextView() {
        return likesTextView;
    }

    public TextView getCommentsTextView() {
        return commentsTextView;
    }

    public ImageView getLikesimageView() {
        return likesimageView;
    }

    public ImageView getCommentsImageView() {
        return commentsImageView;
    }
}
