/*
 * A bordered, filled panel holding one centred, single-line, bold TextView. Its black border,
 * white fill and square panel nine-patch images are fixed in code. Both constructors run
 * initAttrs, init and initTextView in that order, so the colours and drawables are set before init
 * runs and the text view is added last. Callers reach the text through getTextView.
 */
package com.zaltebex.drawstory.views.components;

import android.content.Context;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltebex.drawstory.R;

public class TextDisplay extends BorderedFillLayout
{
    private TextView textView;

    public TextDisplay(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initAttrs(context, attrs);
        init();
        initTextView();
    }

    public TextDisplay(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
        init();
        initTextView();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void initAttrs(Context context, AttributeSet attrs)
    {
        // The attrs argument is ignored, so every TextDisplay gets the same colours and panel
        // images.
        borderColor = getResources().getColor(R.color.ds_black);
        fillColor = getResources().getColor(R.color.ds_white);
        border = (NinePatchDrawable)getResources().getDrawable(R.drawable.square_panel_border);
        fill = (NinePatchDrawable)getResources().getDrawable(R.drawable.square_panel_border_fill);
    }

    protected void initTextView()
    {
        // Padding and margins are raw pixels, not dp, so they cover less space on denser screens.
        setPadding(13, 13, 13, 13);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 40, 40, 0);
        // Passing 1 turns the rule on. CENTER_IN_PARENT takes no anchor view.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, 1);

        textView = new TextView(getContext());
        textView.setLayoutParams(params);

        textView.setTypeface(DrawStoryTypefaces.getBoldTypeface(getContext()));
        textView.setTextSize(22);
        textView.setTextColor(getResources().getColor(R.color.ds_black));
        textView.setLines(1);
        textView.setMaxLines(1);
        textView.setSingleLine();
        textView.setGravity(Gravity.CENTER);

        // setTextAlignment exists only from API 17. Older versions rely on the centre gravity set
        // above.
        if (Build.VERSION.SDK_INT >= 17)
        {
            textView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        }

        addView(textView);
    }

    public TextView getTextView()
    {
        return textView;
    }
}
