/*
 * Top bar view that inflates a layout, tints a nine-patch background pink and sets a bold title.
 * init runs four overridable steps in a fixed order (layout, background, title, back button), so a
 * subclass can replace any one of them. The later steps look up views that the layout step
 * inflated.
 */
package com.zaltebex.drawstory.views.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltebex.drawstory.R;

public class NavBar extends RelativeLayout {

    /**
     * Comes from the title XML attribute; it is null when the attribute is absent or the view is
     * built from code.
     */
    private String title;

    private TextView titleTextView;

    public NavBar(Context context) {
        super(context);
        init();
    }

    public NavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
        init();
    }

    public NavBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
        init();
    }

    protected void init() {
        // Inflation must come first, because the background and title steps find their views by
        // id.
        initLayout();
        initBackground();
        initTitle();
        initBackButton();
    }

    protected void initAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.NavBar, 0, 0);
        title = a.getString(R.styleable.NavBar_title);
        a.recycle();
    }

    protected void initLayout() {
        inflate(getContext(), R.layout.component_nav_bar, this);
    }

    protected void initBackground() {
        // The cast requires panel_top_bar to be a nine-patch. SRC_IN keeps the drawable's shape
        // and alpha and fills it with the pink colour.
        NinePatchDrawable topBarDrawable = (NinePatchDrawable) getResources().getDrawable(R.drawable.panel_top_bar);
        if (topBarDrawable != null) {
            topBarDrawable.setColorFilter(getResources().getColor(R.color.ds_pink), PorterDuff.Mode.SRC_IN);
        }
        // A layout without a root id gets no background.
        ViewGroup root = (ViewGroup) findViewById(R.id.root);
        if (root != null) {
            root.setBackground(topBarDrawable);
        }
    }

    protected void initTitle() {
        Typeface tf = DrawStoryTypefaces.getBoldTypeface(getContext());
        titleTextView = (TextView) findViewById(R.id.title_text_view);
        titleTextView.setTypeface(tf);
        if (title != null) {
            titleTextView.setText(title);
        }
    }

    protected void initBackButton() {
        // do nothing
    }

    /**
     * Depends on titleTextView, which only initTitle assigns.
     */
    public void setTitle(String title) {
        this.title = title;
        titleTextView.setText(title);
    }
}
