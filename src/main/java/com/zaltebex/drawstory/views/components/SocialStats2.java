/*
 * Variant of the social stats view with a single like icon and the two count text views, inflated
 * from its own layout. Each constructor calls init, which attaches the layout to this view and
 * caches the three views for the getters. No XML attributes are read.
 */
package com.zaltebex.drawstory.views.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltebex.drawstory.R;

public class SocialStats2 extends LinearLayout {


    protected ImageView likesImageView;
    protected TextView likesTextView;
    protected TextView commentsTextView;

    public SocialStats2(Context context) {
        super(context);
        init();
    }

    public SocialStats2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SocialStats2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected void init() {
        inflate(getContext(), R.layout.component_social_stats2, this);
        // This layout names its icon like_image_view; if the id is missing, the field is left
        // null.
        likesImageView = (ImageView) findViewById(R.id.like_image_view);
        likesTextView = (TextView) findViewById(R.id.likes_text_view);
        commentsTextView = (TextView) findViewById(R.id.comments_text_view);
    }

    public ImageView getLikesImageView() {
        return likesImageView;
    }

    public TextView getLikesTextView() {
        return likesTextView;
    }

    public TextView getCommentsTextView() {
        return commentsTextView;
    }

}
