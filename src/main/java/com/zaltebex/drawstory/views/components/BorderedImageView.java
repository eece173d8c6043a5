/*
 * Shows an image inside a tinted fill and a tinted border by stacking three child views instead of
 * drawing on a canvas. init adds a fill view, an image view inset 4 dp on every side, and a border
 * view, in that order, so the border paints on top and the image sits inside it. The border
 * drawable and both colours come from XML attributes. The fill drawable is always loaded in init
 * from a fixed resource, replacing the one initAttrs read. Callers reach the image through
 * getImageView.
 */
package com.zaltebex.drawstory.views.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.utils.ScreenUtils;

/**
 * nine patch border drawable for imageviews
 *
 */
public class BorderedImageView extends RelativeLayout {

    /**
     * Null when the border_drawable attribute is absent; the border view then has no background.
     */
    private NinePatchDrawable borderDrawable;
    private NinePatchDrawable fillDrawable;

    private ImageView imageView;

    /**
     * Absent colour attributes read as 0 (transparent), which under SRC_IN hides that drawable.
     */
    private int borderColor;
    private int fillColor;
    public BorderedImageView(Context context) {
        // initAttrs is skipped here, so both colours stay 0 and there is no border drawable.
        super(context);
        init();
    }

    public BorderedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
        init();
    }
    public BorderedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
        init();
    }

    protected void initAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BorderedImageView, 0, 0);
        borderColor = a.getColor(R.styleable.BorderedImageView_border_color, 0);
        borderDrawable = (NinePatchDrawable) a.getDrawable(R.styleable.BorderedImageView_border_drawable);
        fillColor = a.getColor(R.styleable.BorderedImageView_fill_color, 0);
        fillDrawable = (NinePatchDrawable) a.getDrawable(R.styleable.BorderedImageView_fill_drawable);
        a.recycle();

    }

    protected void init() {
        setWillNotDraw(false);

        // image view that is inset by a few pixels so border can be seen bigger than drawing
        imageView = new ImageView(getContext());
        imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener(){
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            }
        });

        // insets for image view
        int border = (int) ScreenUtils.convertDpToPixel(4, imageView.getContext());
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        imageParams.setMargins(border, border, border, border);
        imageView.setLayoutParams(imageParams);

        // fill and border drawables
        View borderView = new View(getContext());
        borderView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        View fillView = new View(getContext());
        fillView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        // Overwrites any fill drawable read from attributes.
        fillDrawable = (NinePatchDrawable) getResources().getDrawable(R.drawable.panel_border_fill);
        if(fillDrawable!=null) {
            fillDrawable.setColorFilter(fillColor, PorterDuff.Mode.SRC_IN);
            fillView.setBackground(fillDrawable);
        }

        if(borderDrawable!=null) {
            borderDrawable.setColorFilter(borderColor, PorterDuff.Mode.SRC_IN);
            borderView.setBackground(borderDrawable);
        }

        // The order of these calls sets the drawing order: fill at the back, then the image, then
        // the border on top.
        addView(fillView);
        addView(imageView);
        addView(borderView);
    }

    /**
     * Retints fillDrawable, which init always loads, so this can be called after construction.
     */
    public void updateFill(int fillColor) {

        this.fillColor=fillColor;
        fillDrawable.clearColorFilter();

        fillDrawable.setColorFilter(this.fillColor, PorterDuff.Mode.SRC_IN);
    }
    /**
     * Needs the border_drawable attribute; without it borderDrawable is null.
     */
    public void updateBorder(int borderColor) {

        this.borderColor=borderColor;
        borderDrawable.clearColorFilter();
        borderDrawable.setColorFilter(this.borderColor, PorterDuff.Mode.SRC_IN);
    }

    public ImageView getImageView(){return imageView;}
    public int getFillColor(){return fillColor;}
    public int getBorderColor(){return borderColor;}
}
