/*
 * A tab button built on BouncyViewButton that swaps its background image between a selected and a
 * deselected drawable and can show a badge icon above itself. Its own touch listener handles only
 * down, up and cancel. Down shows the selected image and calls scaleIcon(1); up or cancel tells
 * the listener and calls scaleIcon(0). The listener, set by TabBar, then settles which tab stays
 * selected. The badge view is created on first use and reused afterwards.
 */
package com.zaltebex.drawstory.views.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class TabBarButton extends BouncyViewButton
{
    /**
     * Called with this button on release or cancel. If it is null, a release only calls
     * scaleIcon(0).
     */
    public TabBarButtonListener listener;

    private ImageView badgeImageView;

    /**
     * Unlike the other two constructors, this one skips initAttrs because there is no AttributeSet
     * to read.
     */
    public TabBarButton(Context context)
    {
        super(context);
        init();
    }

    public TabBarButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initAttrs(context, attrs);
        init();
    }

    public TabBarButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
        init();
    }

    @Override
    protected void configTouch()
    {
        // Replaces the base class's touch handling. Returning true for ACTION_DOWN keeps the rest
        // of the gesture coming to this listener; move events return false.
        OnTouchListener touchListener = new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                boolean ret = false;

                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    touchDown();
                    ret = true;
                }
                else if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    touchUp();
                    ret = true;
                }
                else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    // A cancelled gesture is treated like a release, so it still reports a
                    // selection to the listener.
                    touchUp();
                    ret = true;
                }

                return ret;
            }
        };

        setOnTouchListener(touchListener);
    }

    public void touchDown()
    {
        // Only this button's image changes here. The other tabs are deselected later, when the
        // listener handles touchUp.
        select();
        scaleIcon(1);
    }

    public void touchUp()
    {
        if (listener != null)
        {
            listener.buttonSelected(this);
        }

        scaleIcon(0);
    }

    @Override
    public void select()
    {
        // If no selected drawable was set, the current image stays.
        if (selectedBackgroundDrawable != null)
        {
            bkg.setImageDrawable(selectedBackgroundDrawable);
        }
    }

    @Override
    public void deselect()
    {
        if (deselectedBackgroundDrawable != null)
        {
            bkg.setImageDrawable(deselectedBackgroundDrawable);
        }
    }

    // MARK - Badge Icon Methods

    public void addBadgeIcon(Drawable icon)
    {
        // The badge ImageView is added once and reused, so repeated calls replace its drawable
        // instead of stacking new views.
        if (badgeImageView == null)
        {
            badgeImageView = new ImageView(getContext());
            addView(badgeImageView);
        }

        // Converts 30dp to pixels for the screen density. At density 2.0 this is 60px, giving a
        // top margin of -60 that lifts the badge above the button's top edge.
        float yOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, this.getContext().getResources().getDisplayMetrics());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.setMargins(0, -(int)yOffset, 0, 0);
        badgeImageView.setImageDrawable(icon);
        badgeImageView.setLayoutParams(params);
        badgeImageView.setVisibility(VISIBLE);
        badgeImageView.setCropToPadding(false);

        // With clipping off, the badge can draw even though the negative margin places it partly
        // outside the button.
        setClipChildren(false);
        setClipToPadding(false);
    }

    public void removeBadgeIcon()
    {
        if (badgeImageView != null)
        {
            // The badge is hidden with GONE but kept, so a later addBadgeIcon shows the same view
            // again.
            badgeImageView.setVisibility(GONE);
        }
    }

    // MARK: TabBarButtonListener Class

    public interface TabBarButtonListener
    {
        public void buttonSelected(TabBarButton tabBarButton);
    }
}
