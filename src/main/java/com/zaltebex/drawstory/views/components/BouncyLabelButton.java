/*
 * Builds a button showing one padded bold label centered in a RelativeLayout, painted over
 * optional fill and border drawables tinted from XML colors. Attributes are read into fields
 * first. init() then tints the drawables, creates the label and, unless the button is disabled, a
 * spring plus a touch listener. Pressing pushes the spring toward 1 and releasing toward 0, and
 * each update scales the whole view between 1.0 and 1.5. Only a release, not a cancel, calls the
 * public listener. setText and updateFillColor change the label and fill tint after construction.
 */
package com.zaltebex.drawstory.views.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.utils.ScreenUtils;

public class BouncyLabelButton extends RelativeLayout {

    private static double ICON_TENSION = 800;

    private static double ICON_DAMPER = 20;

    // -----------------------------------------------------------------------------------
    // Class variables
    // -----------------------------------------------------------------------------------
    protected int borderColor;
    protected int fillColor;
    protected Drawable borderDrawable;
    protected Drawable fillDrawable;
    protected boolean disabled;
    protected String text;
    protected float textSize;
    protected int textColor;
    protected TextView textView;
    /**
     * Assigned directly by callers; when null, releases only animate.
     */
    public BouncyLabelButtonListener listener;
    private SpringSystem springSystem;
    private Spring spring;


    // -----------------------------------------------------------------------------------
    // contructor
    // -----------------------------------------------------------------------------------
    public BouncyLabelButton(Context context) {
        // Without attributes the fields stay at defaults: no drawables, null text, size 0 and not
        // disabled, so the spring is still created.
        super(context);
        init();
    }

    public BouncyLabelButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
        init();
    }

    public BouncyLabelButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
        init();
    }

    // init attrs from xml (indices into R.styleable.BouncyLabelButton)
    protected void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BouncyLabelButton, 0, 0);
        borderColor = typedArray.getColor(R.styleable.BouncyLabelButton_border_color, 0);
        fillColor = typedArray.getColor(R.styleable.BouncyLabelButton_fill_color, 0);
        fillDrawable = typedArray.getDrawable(R.styleable.BouncyLabelButton_fill_drawable);
        borderDrawable = typedArray.getDrawable(R.styleable.BouncyLabelButton_border_drawable);
        text = typedArray.getString(R.styleable.BouncyLabelButton_text);
        textSize = typedArray.getDimension(R.styleable.BouncyLabelButton_text_size, 0);
        // The pixel dimension is passed through ScreenUtils before TextView.setTextSize(float),
        // which reads its argument in scaled pixels.
        textSize = ScreenUtils.convertPixelsToDp(textSize, context);
        textColor = typedArray.getColor(R.styleable.BouncyLabelButton_text_color, 0);
        disabled = typedArray.getBoolean(R.styleable.BouncyLabelButton_disabled, false);
        // The TypedArray goes back to the framework pool and must not be used afterward.
        typedArray.recycle();
    }

    // do init stuff
    private void init() {
        // Needed so this ViewGroup's onDraw runs and paints the drawables.
        setWillNotDraw(false);
        setClipChildren(false);
        // tint own copies of the fill and border drawables
        if (borderDrawable != null) {
            borderDrawable.mutate();
            // SRC_IN keeps the border's shape and alpha while replacing its color with
            // borderColor.
            borderDrawable.setColorFilter(borderColor, PorterDuff.Mode.SRC_IN);
        }
        if (fillDrawable != null) {
            fillDrawable.mutate();
            fillDrawable.setColorFilter(fillColor, PorterDuff.Mode.SRC_IN);
        }

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centers the label both horizontally and vertically inside the button.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        Typeface typeface = DrawStoryTypefaces.getBoldTypeface(getContext());
        int vertPadding = (int) ScreenUtils.convertDpToPixel(6, getContext());
        // The label gets 20dp of padding on each side and 6dp above and below, converted to whole
        // pixels.
        int horzPadding = (int) ScreenUtils.convertDpToPixel(20, getContext());

        // setup text view
        textView = new TextView(getContext());
        textView.setLayoutParams(layoutParams);
        textView.setText(text);
        textView.setTextSize(textSize);
        textView.setTextColor(textColor);
        textView.setTypeface(typeface);
        textView.setPadding(horzPadding, vertPadding, horzPadding, vertPadding);
        addView(textView);

        // setup spring
        if (!disabled) {
            // Disabled buttons get neither spring nor touch listener, so they never bounce or call
            // the listener.
            configSpring();
            configTouch();
        }
    }

    public void setText(String text) {
        // Keeps the field in step with what the label shows.
        this.text = text;
        textView.setText(this.text);
    }

    public void updateFillColor(int color) {
        // Replaces the tint applied in init(). It expects fillDrawable to be set, which happens
        // only when fill_drawable is given in XML.
        fillDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    // --------------------------------------------------------------------------------
    // Spring stuff
    // --------------------------------------------------------------------------------

    // Spring setup
    private void configSpring() {
        springSystem = SpringSystem.create();
        SpringConfig config = new SpringConfig(ICON_TENSION, ICON_DAMPER);
        spring = springSystem.createSpring().setSpringConfig(config);
    }

    // touch managment
    protected void configTouch() {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() ==  MotionEvent.ACTION_DOWN) {
                    select();
                }
                else if (event.getAction() ==  MotionEvent.ACTION_UP) {
                    // A release notifies the listener regardless of where the finger is lifted.
                    deselect(true);
                }
                else if (event.getAction() ==  MotionEvent.ACTION_CANCEL) {
                    // Cancelled gestures shrink back silently.
                    deselect(false);
                }
                // Consuming every event keeps the view's own onTouchEvent and any click listener
                // from running.
                return true;
            }
        });
    }

    // selected state
    public void select() {
        scaleIcon(1f);
    }

    // deselect and run listener
    public void deselect(boolean callback) {
        // The shrink animation is started before the listener is called.
        scaleIcon(0f);
        if (listener != null && callback) {
            listener.buttonUp(this);
        }
    }

    // scale the view to provided value
    protected void scaleIcon(float endValue) {
        // Only one update listener stays attached, so repeated presses do not stack scale updates.
        spring.removeAllListeners();
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float value = (float) spring.getCurrentValue();
                // Spring value 0 maps to scale 1.0, 0.5 to 1.25 and 1 to 1.5.
                float scale = 1f + (value * 0.5f);
                setScaleX(scale);
                setScaleY(scale);
            }
        });
        // The spring continues from its current value, so interrupting a grow reverses smoothly.
        spring.setEndValue(endValue);
    }

    // --------------------------------------------------------------------------------
    // drawing and sizing
    // --------------------------------------------------------------------------------

    // update position and size of drawables
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (fillDrawable != null) {
            // Until this first runs, the drawables have empty bounds and draw nothing.
            fillDrawable.setBounds(0, 0, w, h);
        }
        if (borderDrawable != null) {
            borderDrawable.setBounds(0, 0, w, h);
        }
    }

    // draw drawables
    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn here, before dispatchDraw paints the label, so both drawables stay behind the
        // text; the border goes on top of the fill.
        super.onDraw(canvas);
        canvas.save();
        if (fillDrawable != null) {
            fillDrawable.draw(canvas);
        }
        if (borderDrawable != null) {
            borderDrawable.draw(canvas);
        }
        canvas.restore();
    }

    /**
     * Receives the released button when a press completes with a lift rather than a cancel.
     */
    public interface BouncyLabelButtonListener {
        public void buttonUp(BouncyLabelButton button);
    }
}
