/*
 * A button that draws a tinted fill and ring behind a centred icon and scales up on a spring while
 * pressed. initAttrs reads colours and the icon from XML and loads fixed fill and ring drawables.
 * init tints those drawables, adds the icon view and sets up the spring and touch handling. A
 * press drives the spring toward 1 and a release or cancel drives it toward 0; only a release
 * notifies the listener through buttonUp. The one-argument constructor skips both steps, leaving
 * no icon view, spring or touch handling.
 */
package com.zaltebex.drawstory.views.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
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

/**
 * nine patch border drawable for buttons with scale animation for icon
 */
public class BorderedToggleButton extends RelativeLayout {

    public interface BorderedToggleButtonListener {
        void buttonUp(BorderedToggleButton b);
    }
    /**
     * Public field assigned directly; while null, releases notify nobody.
     */
    public BorderedToggleButtonListener listener;


    /**
     * Tension and friction for the press spring: higher tension makes the scale move faster, and a
     * higher damper reduces overshoot.
     */
    static private double ICON_TENSION = 800;
    static private double ICON_DAMPER = 20;

    protected Drawable iconDrawable;

    protected Drawable fillDrawable;
    protected Drawable borderDrawable;

    protected int borderColor;
    protected int borderToggleColor;
    protected int fillColor;

    protected ImageView iconImageView;
    private Spring spring;
    private SpringSystem springSystem;


    public BorderedToggleButton(Context context) {
        super(context);
    }

    public BorderedToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
        init();
    }
    public BorderedToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
        init();
    }

    protected void initAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BorderedToggleButton, 0, 0);


        borderColor = a.getColor(R.styleable.BorderedToggleButton_border_color, 0);
        borderToggleColor = a.getColor(R.styleable.BorderedToggleButton_border_toggle_color, 0);

        fillColor = a.getColor(R.styleable.BorderedToggleButton_fill_color, 0);
        iconDrawable = a.getDrawable(R.styleable.BorderedToggleButton_icon_drawable);
        a.recycle();

        // The fill and ring come from fixed resources, not from attributes.
        fillDrawable = getResources().getDrawable(R.drawable.toggle_fill);
        borderDrawable = getResources().getDrawable(R.drawable.toggle_unselected_ring);

    }

    public void init() {
        setWillNotDraw(false);

        if(borderDrawable!=null) {
            // mutate gives the drawable its own state, so tinting it does not recolour other
            // drawables loaded from the same resource.
            borderDrawable.mutate();
            borderDrawable.setColorFilter(borderColor, PorterDuff.Mode.SRC_IN);
        }
        if(fillDrawable !=null) {
            fillDrawable.mutate();
            fillDrawable.setColorFilter(fillColor, PorterDuff.Mode.SRC_IN);
        }

        // icon image view
        LayoutParams iconParams = new LayoutParams((int)getResources().getDimension(R.dimen.toggle_button_size),(int)getResources().getDimension(R.dimen.toggle_button_size));
        // The icon is a square of toggle_button_size in both dimensions, centred in the view.
        iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        iconImageView = new ImageView(getContext());
        iconImageView.setLayoutParams(iconParams);
        iconImageView.setImageDrawable(iconDrawable);

        addView(iconImageView);

        // Turns off clipping of children and padding for this view.
        setClipChildren(false);
        setClipToPadding(false);

        configSpring();
        configTouch();
    }

    /**
     * The new drawable is neither tinted nor sized here; its bounds are set only in onSizeChanged.
     */
    public void updateFillDrawable(Drawable fillDrawable){
        this.fillDrawable = fillDrawable;
    }

    public void updateFillColor(int fillColor) {

        this.fillColor=fillColor;
        fillDrawable.clearColorFilter();
        fillDrawable.setColorFilter(this.fillColor, PorterDuff.Mode.SRC_IN);

    }

    public void updateBorderDrawable(Drawable borderDrawable){
        this.borderDrawable = borderDrawable;
    }

    public void updateBorderColor(int borderColor) {

        this.borderColor=borderColor;
        borderDrawable.clearColorFilter();
        borderDrawable.setColorFilter(this.borderColor, PorterDuff.Mode.SRC_IN);
    }

    public void updateIconDrawable(Drawable icon){
        iconDrawable = icon;
        iconImageView.setImageDrawable(iconDrawable);
    }

    protected void configSpring() {
        springSystem = SpringSystem.create();

        SpringConfig config = new SpringConfig(ICON_TENSION, ICON_DAMPER);
        spring = springSystem.createSpring()
                .setSpringConfig(config);
    }

    protected void configTouch(){

        // Down, up and cancel are consumed; other actions return false.
        setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    select();
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Release notifies the listener, but a cancel (for example a gesture taken
                    // over by a parent) only shrinks back without calling buttonUp.
                    deselect(true);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    deselect(false);
                    return true;
                }

                return false;
            }
        });

    }

    public void select(){
        scaleIcon(1);
    }
    public void deselect(boolean callback){
        scaleIcon(0);
        if(listener!=null && callback){
            listener.buttonUp(this);
        }
    }

    /**
     * toggle recolours the ring to the given colour and untoggle resets it to ds_black; invalidate
     * repaints the view.
     */
    public void toggle(int color){
        updateBorderColor(color);
        invalidate();
    }
    public void untoggle(){
        updateBorderColor(getResources().getColor(R.color.ds_black));
        invalidate();
    }

    /**
     * Scales this whole view, not just the icon. A spring value of 0 gives scale 1.0 and a value
     * of 1 gives 1.5. Each call replaces the spring's listener.
     */
    protected void scaleIcon(float endValue){
        spring.removeAllListeners();
        spring.addListener(new SimpleSpringListener() {
            public void onSpringUpdate(Spring spring) {
                // You can observe the updates in the spring
                // state by asking its current value in onSpringUpdate.
                float value = (float) spring.getCurrentValue();
                // Between the ends the scale follows the value: 0.5 gives 1.25, and an overshoot
                // past 1 briefly goes beyond 1.5.
                float scale = 1f + (value * 0.5f);
                BorderedToggleButton.this.setScaleX(scale);
                BorderedToggleButton.this.setScaleY(scale);
            }
        });
        // The spring moves from its current value, so releasing during the grow animation reverses
        // it from wherever it is.
        spring.setEndValue(endValue);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // drawables are unset when built without attributes
        if(fillDrawable!=null) {
            fillDrawable.setBounds(0, 0, w, h);
        }
        if(borderDrawable!=null) {
            borderDrawable.setBounds(0, 0, w, h);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Fill and ring are painted here, before the children, so they sit behind the icon.
        super.onDraw(canvas);

        canvas.save();
        // draw components

        if(fillDrawable !=null) {
            fillDrawable.draw(canvas);
        }
        if(borderDrawable!=null) {
            borderDrawable.draw(canvas);
        }

        canvas.restore();
    }

    public int getFillColor(){return fillColor;}
}
