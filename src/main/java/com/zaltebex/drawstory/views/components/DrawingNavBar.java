/*
 * Nav bar variant that inflates its own layout and skips title setup; NavBar's constructors still
 * run the background and back-button steps. Because initTitle does nothing here, neither the bold
 * typeface nor the title attribute is applied.
 */
package com.zaltebex.drawstory.views.components;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltebex.drawstory.R;

public class DrawingNavBar extends NavBar {

    public DrawingNavBar(Context context) {
        super(context);
    }

    public DrawingNavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawingNavBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initLayout() {
        inflate(getContext(), R.layout.component_drawing_nav_bar, this);
    }

    @Override
    protected void initTitle() {
        // do nothing
    }
}
