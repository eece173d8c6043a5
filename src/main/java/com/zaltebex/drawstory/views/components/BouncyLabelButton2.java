/*
 * Builds a two-line button in a vertical LinearLayout: a bold single-line title with a count line
 * beneath it. Both lines sit over optional tinted fill and border drawables. It reads the same
 * styleable attributes as BouncyLabelButton. init() then tints the drawables, adds the two text
 * views and, unless disabled, creates a spring and a touch listener. Presses scale the whole view
 * toward 1.5 and releases or cancels bring it back to 1.0 through the spring, and only releases
 * call the listener. setText and updateCount change the two lines after construction.
 */
package com.zaltebex.drawstory.views.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.utils.ScreenUtils;

public class BouncyLabelButton2 extends LinearLayout {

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
    /**
     * Created with no text; it shows something only after updateCount is called.
     */
    protected TextView textViewSub;
    protected TextView textViewTitle;
    /**
     * A separate nested interface from BouncyLabelButton's, typed to this class.
     */
    public BouncyLabelButtonListener listener;
    private SpringSystem springSystem;
    private Spring spring;


    // -----------------------------------------------------------------------------------
    // contructor
    // -----------------------------------------------------------------------------------
    public BouncyLabelButton2(Context context) {
        // Code-built instances keep default fields: no drawables, null title, text size 0, not
        // disabled.
        super(context);
        init();
    }

    public BouncyLabelButton2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
        init();
    }

    public BouncyLabelButton2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
        init();
    }

    // init attrs from xml (indices into R.styleable.BouncyLabelButton)
    protected void initAttrs(Context context, AttributeSet attrs) {
        // Reuses BouncyLabelButton's attribute set, so both classes accept the same XML
        // attributes.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BouncyLabelButton, 0, 0);
        borderColor = typedArray.getColor(R.styleable.BouncyLabelButton_border_color, 0);
        fillColor = typedArray.getColor(R.styleable.BouncyLabelButton_fill_color, 0);
        fillDrawable = typedArray.getDrawable(R.styleable.BouncyLabelButton_fill_drawable);
        borderDrawable = typedArray.getDrawable(R.styleable.BouncyLabelButton_border_drawable);
        text = typedArray.getString(R.styleable.BouncyLabelButton_text);
        textSize = typedArray.getDimension(R.styleable.BouncyLabelButton_text_size, 0);
        // The pixel dimension is passed through ScreenUtils because setTextSize(float) later reads
        // its value in scaled pixels.
        textSize = ScreenUtils.convertPixelsToDp(textSize, context);
        textColor = typedArray.getColor(R.styleable.BouncyLabelButton_text_color, 0);
        disabled = typedArray.getBoolean(R.styleable.BouncyLabelButton_disabled, false);
        typedArray.recycle();
    }

    // do init stuff
    private void init() {
        // Stacks the title above the count line.
        setOrientation(LinearLayout.VERTICAL);
        setWillNotDraw(false);
        // Children may draw outside this layout's bounds.
        setClipChildren(false);
        // tint own copies of the fill and border drawables
        if (borderDrawable != null) {
            borderDrawable.mutate();
            // SRC_IN recolors the border with borderColor while keeping its alpha shape.
            borderDrawable.setColorFilter(borderColor, PorterDuff.Mode.SRC_IN);
        }
        if (fillDrawable != null) {
            fillDrawable.mutate();
            fillDrawable.setColorFilter(fillColor, PorterDuff.Mode.SRC_IN);
        }

        // Full-width lines combined with centered gravity center each line's text across the
        // button.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        Typeface typeface = DrawStoryTypefaces.getBoldTypeface(getContext());
        int vertPadding = (int) ScreenUtils.convertDpToPixel(6, getContext());
        // 1dp separates the two lines; 6dp pads the outer top and bottom; 30dp pads the sides of
        // the count line.
        int thinVertPadding = (int) ScreenUtils.convertDpToPixel(1, getContext());
        int horzPadding = (int) ScreenUtils.convertDpToPixel(30, getContext());

        // setup text view
        textViewTitle = new TextView(getContext());
        textViewTitle.setId(R.id.connect_text_view);
        textViewTitle.setLayoutParams(layoutParams);
        textViewTitle.setText(text);
        textViewTitle.setTextSize(textSize);
        textViewTitle.setTextColor(textColor);
        textViewTitle.setTypeface(typeface);
        textViewTitle.setGravity(Gravity.CENTER);
        textViewTitle.setSingleLine(true);
        // The title has 6dp above and 1dp below; the count line mirrors this with 1dp above and
        // 6dp below, keeping the two lines close together.
        textViewTitle.setPadding(0, vertPadding, 0, thinVertPadding);
        addView(textViewTitle);

        // setup sub count view
        LayoutParams subLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The count line gets its own params object rather than sharing the title's.
        textViewSub = new TextView(getContext());
        textViewSub.setLayoutParams(subLayoutParams);
        // Uses the same size, color and typeface as the title.
        textViewSub.setTextSize(textSize);
        textViewSub.setTextColor(textColor);
        textViewSub.setTypeface(typeface);
        textViewSub.setPadding(horzPadding, thinVertPadding, horzPadding, vertPadding);
        textViewSub.setGravity(Gravity.CENTER);
        addView(textViewSub);

        // setup spring
        if (!disabled) {
            // Disabled instances get no spring and no touch listener.
            configSpring();
            configTouch();
        }
    }

    public void setText(String text) {
        this.text = text;
        textViewTitle.setText(this.text);
    }

    public void updateCount(int count) {
        // Writes the count as a decimal string, e.g. 42 shows as 42. String.format uses the
        // default locale, so digits follow it.
        textViewSub.setText(String.format("%d", count));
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
                    // Any lift counts as a tap and reaches the listener, since the touch position
                    // is not checked.
                    deselect(true);
                }
                else if (event.getAction() ==  MotionEvent.ACTION_CANCEL) {
                    // A cancel shrinks the button without a callback.
                    deselect(false);
                }
                // Returning true consumes all events, so a normal OnClickListener on this view
                // would not fire.
                return true;
            }
        });
    }

    // selected state
    public void select() {
        scaleIcon(1f);
    }

    // deselect and run listener
    public void deselect(boolean callListener) {
        // The animation back to 1.0 is started before the listener runs.
        scaleIcon(0f);
        if (listener != null && callListener) {
            listener.buttonUp(this);
        }
    }

    // scale the view to provided value
    protected void scaleIcon(float endValue) {
        // Removing old listeners keeps a single update listener on the spring.
        spring.removeAllListeners();
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float value = (float) spring.getCurrentValue();
                // Spring value 0 gives 1.0 and 1 gives 1.5; overshoot past 1 briefly exceeds 1.5.
                float scale = 1f + (value * 0.5f);
                setScaleX(scale);
                setScaleY(scale);
            }
        });
        // Animates from the current value, so a quick tap reverses partway through the grow.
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
            // Stretches both drawables over the new full size; bounds are empty before this first
            // runs.
            fillDrawable.setBounds(0, 0, w, h);
        }
        if (borderDrawable != null) {
            borderDrawable.setBounds(0, 0, w, h);
        }
    }

    // draw drawables
    @Override
    protected void onDraw(Canvas canvas) {
        // Painted before the children, so the title and count appear over the fill and border.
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
     * Called with the released button after an up event.
     */
    public interface BouncyLabelButtonListener {
        public void buttonUp(BouncyLabelButton2 button);
    }
}
