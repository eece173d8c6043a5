/*
 * Paints a tinted fill nine-patch and a tinted border nine-patch behind the children of a relative
 * layout. initAttrs reads both drawables and colours from XML attributes, and init tints each
 * drawable that is present. onSizeChanged stretches both drawables over the whole view, and onDraw
 * paints the fill first and the border over it. The update methods retint one drawable and
 * repaint.
 */
package com.zaltebex.drawstory.views.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zaltebex.drawstory.R;

/**
 * nine patch border drawable for layouts.
 */
public class BorderedFillLayout extends RelativeLayout {

    /**
     * Null when its attribute is absent or the one-argument constructor is used; the drawing code
     * checks for null, but the update methods need the drawable set.
     */
    protected NinePatchDrawable border;
    protected NinePatchDrawable fill;

    /**
     * An absent colour attribute reads as 0 (fully transparent), which under SRC_IN makes that
     * drawable invisible.
     */
    protected int borderColor;
    protected int fillColor;

    public BorderedFillLayout(Context context) {
        super(context);
        init();
    }

    public BorderedFillLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
        init();
    }
    public BorderedFillLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
        init();
    }

    protected void initAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BorderedFillLayout, 0, 0);
        borderColor = a.getColor(R.styleable.BorderedFillLayout_border_color, 0);
        fillColor = a.getColor(R.styleable.BorderedFillLayout_fill_color, 0);
        // The attribute must reference a nine-patch; any other drawable type fails this cast.
        border = (NinePatchDrawable) a.getDrawable(R.styleable.BorderedFillLayout_border_drawable);
        fill = (NinePatchDrawable) a.getDrawable(R.styleable.BorderedFillLayout_fill_drawable);
        a.recycle();

    }

    public void init() {
        // Layouts skip onDraw by default; clearing this flag makes the drawables paint.
        setWillNotDraw(false);
        getResources();
        if(border!=null) {
            // SRC_IN keeps the drawable's alpha shape and paints it wholly in the given colour.
            border.setColorFilter(borderColor, PorterDuff.Mode.SRC_IN);
        }
        if(fill!=null) {

            fill.setColorFilter(fillColor, PorterDuff.Mode.SRC_IN);
        }
    }

    public void updateFillColor(int fillColor) {

        this.fillColor=fillColor;
        fill.clearColorFilter();

        fill.setColorFilter(this.fillColor, PorterDuff.Mode.SRC_IN);
        invalidate();
    }
    public void updateBorderColor(int borderColor) {

        this.borderColor=borderColor;
        border.clearColorFilter();
        border.setColorFilter(this.borderColor, PorterDuff.Mode.SRC_IN);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(fill!=null) {
            // Both drawables span the full view, so a 200×80 view stretches each nine-patch to
            // 200×80.
            fill.setBounds(0, 0, w, h);
        }
        if(border!=null) {
            border.setBounds(0, 0, w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A ViewGroup draws its children after onDraw, so fill and border end up behind them.
        super.onDraw(canvas);

        canvas.save();
        // draw components

        if(fill!=null) {
            fill.draw(canvas);
        }
        if(border!=null) {
            border.draw(canvas);
        }

        canvas.restore();
    }

    public int getFillColor(){return fillColor;}
    public int getBorderColor(){return borderColor;}

}
