/*
 * Builds a button from an icon, a 10dp gap and a single-line bold label. The three sit in a
 * horizontal row centered inside a RelativeLayout, over optional tinted fill and border drawables.
 * XML attributes are read first into protected fields. init() then uses those fields to tint the
 * drawables, create the child views and, unless disabled, create a spring and a touch listener. A
 * press drives the spring toward 1 and a release or cancel drives it toward 0, and each spring
 * update scales the whole button between 1.0 and 1.5. Only a release, never a cancel, reports to
 * the public listener.
 */
package com.zaltebex.drawstory.views.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.Space;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.utils.ScreenUtils;

public class BouncyIconLabelButton extends RelativeLayout {

    /**
     * Passed as the spring's tension, with ICON_DAMPER as its friction; as statics they are shared
     * by every instance.
     */
    private static double ICON_TENSION = 800;

    private static double ICON_DAMPER = 20;

    // -----------------------------------------------------------------------------------
    // Class variables
    // -----------------------------------------------------------------------------------
    protected int borderColor;
    protected int fillColor;
    protected Drawable borderDrawable;
    protected Drawable fillDrawable;
    protected Drawable iconDrawable;
    protected boolean disabled;
    protected String text;
    protected float textSize;
    protected int textColor;
    protected ImageView imageView;
    protected TextView textView;
    /**
     * Assigned directly by callers; while it is null, releases only animate.
     */
    public BouncyIconLabelButtonListener listener;
    private SpringSystem springSystem;
    /**
     * Both stay null when the button is disabled, because configSpring() is then skipped.
     */
    private Spring spring;


    // -----------------------------------------------------------------------------------
    // contructor
    // -----------------------------------------------------------------------------------
    public BouncyIconLabelButton(Context context) {
        // A button built in code reads no attributes, so the fields keep Java defaults: no
        // drawables or icon, null text, text size 0 and not disabled. The spring and touch
        // handling are therefore still set up.
        super(context);
        init();
    }

    public BouncyIconLabelButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes must be read before init(), which builds the child views and tints the
        // drawables from these fields.
        initAttrs(context, attrs);
        init();
    }

    public BouncyIconLabelButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
        init();
    }

    // init attrs from xml (indices into R.styleable.BouncyIconLabelButton)
    protected void initAttrs(Context context, AttributeSet attrs) {
        // Missing colors default to 0, which is fully transparent.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BouncyIconLabelButton, 0, 0);
        borderColor = typedArray.getColor(R.styleable.BouncyIconLabelButton_border_color, 0);
        fillColor = typedArray.getColor(R.styleable.BouncyIconLabelButton_fill_color, 0);
        fillDrawable = typedArray.getDrawable(R.styleable.BouncyIconLabelButton_fill_drawable);
        borderDrawable = typedArray.getDrawable(R.styleable.BouncyIconLabelButton_border_drawable);
        iconDrawable = typedArray.getDrawable(R.styleable.BouncyIconLabelButton_icon_drawable);
        text = typedArray.getString(R.styleable.BouncyIconLabelButton_text);
        textSize = typedArray.getDimension(R.styleable.BouncyIconLabelButton_text_size, 0);
        // getDimension yields pixels; the value goes through ScreenUtils.convertPixelsToDp because
        // TextView.setTextSize(float) reads its argument in scaled pixels, not raw pixels.
        textSize = ScreenUtils.convertPixelsToDp(textSize, context);
        textColor = typedArray.getColor(R.styleable.BouncyIconLabelButton_text_color, 0);
        disabled = typedArray.getBoolean(R.styleable.BouncyIconLabelButton_disabled, false);
        // Returns the TypedArray to the framework pool; it must not be read after this call.
        typedArray.recycle();
    }

    // do init stuff
    private void init() {
        // ViewGroups skip onDraw by default; without this the fill and border drawables would
        // never be painted.
        setWillNotDraw(false);
        // Lets child views draw past this layout's bounds instead of being cut off at its edges.
        setClipChildren(false);
        // tint own copies of the fill and border drawables
        if (borderDrawable != null) {
            borderDrawable.mutate();
            // SRC_IN keeps the drawable's alpha shape but replaces its color, so a drawable given
            // without a matching color attribute is painted invisibly.
            borderDrawable.setColorFilter(borderColor, PorterDuff.Mode.SRC_IN);
        }
        if (fillDrawable != null) {
            fillDrawable.mutate();
            fillDrawable.setColorFilter(fillColor, PorterDuff.Mode.SRC_IN);
        }

        // This one params object is shared by the text view and the icon view, so a rule added to
        // it later would apply to both.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        Typeface typeface = DrawStoryTypefaces.getBoldTypeface(getContext());

        // setup text view
        textView = new TextView(getContext());
        textView.setId(R.id.text_view);
        textView.setLayoutParams(layoutParams);
        textView.setText(text);
        // Receives 0 for buttons built in code, since no size attribute was read.
        textView.setTextSize(textSize);
        textView.setTextColor(textColor);
        textView.setTypeface(typeface);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);

        // setup spacer view
        int spaceW = (int)ScreenUtils.convertDpToPixel(10, getContext());
        Space space = new Space(getContext());
        // Width is the gap; height 0 because the row's height comes from the icon and the label.
        space.setLayoutParams(new DrawerLayout.LayoutParams(spaceW, 0));

        // setup icon view
        imageView = new ImageView(getContext());
        imageView.setId(R.id.image_view);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageDrawable(iconDrawable);

        // setup inner container view
        LayoutParams innerLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centers the icon row inside the button.
        innerLayoutParams.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);
        LinearLayout innerLayout = new LinearLayout(getContext());
        innerLayout.setLayoutParams(innerLayoutParams);
        innerLayout.setOrientation(LinearLayout.HORIZONTAL);
        innerLayout.setGravity(Gravity.CENTER);
        innerLayout.setClipChildren(false);
        // Children are added in order icon, spacer, label, so the icon sits left of the text.
        innerLayout.addView(imageView);
        innerLayout.addView(space);
        innerLayout.addView(textView);
        addView(innerLayout);

        // setup spring
        if (!disabled) {
            // When disabled, no spring or touch listener exists, and touches are left to the
            // default view handling.
            configSpring();
            configTouch();
        }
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
                    // A lift counts as a tap and notifies the listener wherever the finger ends,
                    // since the position is not checked.
                    deselect(true);
                }
                else if (event.getAction() ==  MotionEvent.ACTION_CANCEL) {
                    // A cancel, such as a parent taking over the gesture, shrinks the button
                    // without notifying the listener.
                    deselect(false);
                }
                // Returning true consumes every event, so the view's own onTouchEvent, and with it
                // any OnClickListener, never runs; callers react through listener instead.
                return true;
            }
        });
    }

    // selected state
    public void select() {
        // End value 1 grows the button toward scale 1.5.
        scaleIcon(1f);
    }

    // deselect and run listener
    public void deselect(boolean callListener) {
        // Shrinking starts before the callback runs, so the listener sees the animation already
        // heading back toward 1.0.
        scaleIcon(0f);
        if (listener != null && callListener) {
            listener.buttonUp(this);
        }
    }

    // scale the view to provided value
    protected void scaleIcon(float endValue) {
        // Clearing first keeps exactly one update listener on the spring; otherwise each press or
        // release would add another that applies the scale again.
        spring.removeAllListeners();
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float value = (float) spring.getCurrentValue();
                // Maps the spring value to a scale: 0 gives 1.0, 0.5 gives 1.25 and 1 gives 1.5.
                // Any overshoot of the spring past 1 briefly scales beyond 1.5.
                float scale = 1f + (value * 0.5f);
                setScaleX(scale);
                setScaleY(scale);
            }
        });
        // The spring moves from its current value, so a release halfway through a grow reverses
        // smoothly from that point.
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
            // Drawables stretch to the full view size; until the first size change their bounds
            // are empty and they draw nothing.
            fillDrawable.setBounds(0, 0, w, h);
        }
        if (borderDrawable != null) {
            borderDrawable.setBounds(0, 0, w, h);
        }
    }

    // draw drawables
    @Override
    protected void onDraw(Canvas canvas) {
        // onDraw runs before the children are drawn, so these drawables sit behind the icon and
        // label. Fill is drawn first so the border lies over it.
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

    // --------------------------------------------------------------------------------
    // getters and setters
    // --------------------------------------------------------------------------------

    public TextView getTextView() {
        // Exposed so callers can restyle or change the label after construction.
        return textView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * Callback for a completed press, given the button that was released.
     */
    public interface BouncyIconLabelButtonListener {
        public void buttonUp(BouncyIconLabelButton button);
    }
}
