/*
 * Press-feedback button built from an inflated background image and icon image. A touch down swaps
 * in the selected background and springs the icon up to 1.5 times its size. A touch up or cancel
 * restores the deselected background and springs the icon back to 1. Drawables come from XML
 * attributes that are read before init runs, and init inflates the layout before the spring and
 * touch listener are set up, because select and deselect write to those views.
 */
package com.zaltebex.drawstory.views.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.zaltebex.drawstory.R;

public class BouncyViewButton extends RelativeLayout {

    /**
     * All three drawables stay null when the view is built from code or the attribute is absent,
     * and each null one leaves its image view as the layout defines it.
     */
    protected Drawable deselectedBackgroundDrawable;
    protected Drawable selectedBackgroundDrawable;
    protected Drawable iconDrawable;

    protected ImageView bkg;
    protected ImageView icon;
    protected SpringSystem springSystem;
    protected Spring spring;

    /**
     * Friction 20 is well below 2·√800 ≈ 56.6, so the spring is underdamped and the icon
     * overshoots briefly before settling.
     */
    private static double ICON_TENSION = 800;
    private static double ICON_DAMPER = 20;

    public BouncyViewButton(Context context) {
        super(context);
        init();
    }

    public BouncyViewButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes must be read before init, because init applies whichever drawables these
        // fields hold.
        initAttrs(context, attrs);
        init();
    }

    public BouncyViewButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
        init();
    }

    protected void initAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.BouncyViewButton, 0, 0);
        selectedBackgroundDrawable = a.getDrawable(R.styleable.BouncyViewButton_selected_background_drawable);
        deselectedBackgroundDrawable = a.getDrawable(R.styleable.BouncyViewButton_deselected_background_drawable);
        iconDrawable = a.getDrawable(R.styleable.BouncyViewButton_icon_drawable);
        a.recycle();
    }

    protected void init() {
        // Turning off clipping lets the icon draw past this layout's bounds while it is scaled
        // above 1.
        setClipChildren(false);
        setClipToPadding(false);
        // Attaching to this makes the inflated views children of this layout, so the findViewById
        // calls below can find them.
        inflate(getContext(), R.layout.component_bouncy_button, this);

        bkg = (ImageView) findViewById(R.id.bkg_image_view);
        if (deselectedBackgroundDrawable != null) {
            bkg.setImageDrawable(deselectedBackgroundDrawable);
        }
        icon = (ImageView) findViewById(R.id.icon_image_view);

        if (iconDrawable != null) {
            icon.setImageDrawable(iconDrawable);
        }
        configSpring();
        configTouch();
    }

    protected void configSpring() {
        springSystem = SpringSystem.create();
        SpringConfig config = new SpringConfig(ICON_TENSION, ICON_DAMPER);
        spring = springSystem.createSpring().setSpringConfig(config);
    }

    protected void configTouch() {
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;
                // getAction is compared unmasked, so move and pointer events fall through and
                // return false, which lets the view's own onTouchEvent see them.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    select();
                    handled = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    deselect();
                    handled = true;
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    deselect();
                    handled = true;
                }
                return handled;
            }
        });
    }

    public void select() {
        if (selectedBackgroundDrawable != null) {
            bkg.setImageDrawable(selectedBackgroundDrawable);
        }
        scaleIcon(1f);
    }

    public void deselect() {
        if (deselectedBackgroundDrawable != null) {
            bkg.setImageDrawable(deselectedBackgroundDrawable);
        }
        scaleIcon(0f);
    }

    protected void scaleIcon(float endValue) {
        // Clearing first keeps exactly one update listener on the spring; without it, each press
        // would add another.
        spring.removeAllListeners();
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float value = (float) spring.getCurrentValue();
                // Maps spring value 0 to scale 1 and value 1 to scale 1.5, so a value of 0.5 gives
                // 1.25.
                float scale = 1f + (0.5f * value);
                icon.setScaleX(scale);
                icon.setScaleY(scale);
            }
        });
        spring.setEndValue(endValue);
    }
}
