/*
 * Builds a bottom tab bar from an inflated layout holding four TabBarButton views and paints its
 * strip with a tiled, tinted bitmap. It shows the chosen button as selected and the other three as
 * deselected. When a button reports a finished touch, the bar reselects that button and passes the
 * button's position in its internal list to the outer listener. Positions follow list order, not
 * layout order: feed is 0, featured 1, options 2 and profile 3. Every constructor runs init, so
 * the child views exist before selectButtonAtIndex or getProfileButton are called.
 */
package com.zaltebex.drawstory.views.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zaltebex.drawstory.R;

import java.util.ArrayList;

public class TabBar extends RelativeLayout implements TabBarButton.TabBarButtonListener
{
    /**
     * Receives selections from outside the bar and may stay null. In that case touches still
     * update the buttons, but no index is reported.
     */
    public TabBarListener listener;

    private TabBarButton profileButton;
    private TabBarButton feedButton;
    private TabBarButton featuredButton;
    private TabBarButton optionsButton;

    private ArrayList<TabBarButton> buttons;

    public TabBar(Context context)
    {
        super(context);
        init();
    }

    public TabBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public TabBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The layout is inflated into this view first because both helpers find child views by id in
     * it.
     */
    protected void init()
    {
        inflate(getContext(), R.layout.component_tab_bar, this);

        initBackground();
        initTabButtons();
    }

    protected void initBackground()
    {
        // The bitmap is tiled horizontally only. SRC_IN keeps the bitmap's alpha shape and
        // replaces its colour with the darker pink.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.panel_bottom_bar);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(bm);
        bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
        bitmapDrawable.setColorFilter(getResources().getColor(R.color.ds_pink_darker), PorterDuff.Mode.SRC_IN);

        // The background goes on the inner layout if the inflated layout contains one. If it does
        // not, no tinted strip is applied.
        ViewGroup bkg = (ViewGroup)findViewById(R.id.tab_bar_layout);

        if (bkg != null)
        {
            bkg.setBackground(bitmapDrawable);
        }

        // With clipping off, children such as a button's raised badge can draw outside the bar's
        // bounds.
        setClipChildren(false);
        setClipToPadding(false);
    }

    protected void initTabButtons()
    {
        // Each lookup is cast and used at once, so the layout must contain all four ids as
        // TabBarButton views for init to complete.
        profileButton = (TabBarButton)findViewById(R.id.profile_button);
        profileButton.listener = this;

        feedButton = (TabBarButton)findViewById(R.id.feed_button);
        feedButton.listener = this;

        featuredButton = (TabBarButton)findViewById(R.id.featured_button);
        featuredButton.listener = this;

        optionsButton = (TabBarButton)findViewById(R.id.options_button);
        optionsButton.listener = this;

        // This order sets the index reported to the listener and accepted by selectButtonAtIndex:
        // feed 0, featured 1, options 2 and profile 3.
        buttons = new ArrayList<TabBarButton>();
        buttons.add(feedButton);
        buttons.add(featuredButton);
        buttons.add(optionsButton);
        buttons.add(profileButton);
    }

    /**
     * Buttons are compared by reference, so a button that is not in the list leaves all four
     * deselected.
     */
    protected void toggleSelectedButton(TabBarButton selectedButton)
    {
        for (TabBarButton button : buttons)
        {
            if (button == selectedButton)
            {
                button.select();
            }
            else
            {
                button.deselect();
            }
        }
    }

    /**
     * Selects by list position without notifying the listener. An index of 4 or more throws the
     * RuntimeException below; a negative index passes the check and reaches ArrayList.get.
     */
    public void selectButtonAtIndex(int index)
    {
        if (index < buttons.size())
        {
            toggleSelectedButton(buttons.get(index));
        }
        else
        {
            throw new RuntimeException("TabBar button selection OUT OF BOUNDS!");
        }
    }

    // MARK TabBarButton.TabBarButtonListener Methods

    @Override
    public void buttonSelected(TabBarButton button)
    {
        // The visuals are updated before the listener is told. For example, a touch on the options
        // button ends with index 2 being sent.
        toggleSelectedButton(button);

        if (listener != null)
        {
            listener.buttonSelectedAtIndex(buttons.indexOf(button));
        }
    }

    // MARK Getters

    public TabBarButton getProfileButton()
    {
        return profileButton;
    }

    // MARK: TabBarListener Class

    public interface TabBarListener
    {
        public void buttonSelectedAtIndex(int index);
    }
}
