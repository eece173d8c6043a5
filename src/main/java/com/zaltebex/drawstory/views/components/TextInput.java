/*
 * A bordered, filled panel wrapping one single-line EditText for entering a phrase. The black
 * border, white fill and square panel images are fixed, and an optional hint is read from the
 * TextInput styleable. Constructors run initAttrs, init and initEditText in that order, so the
 * hint and fill colour are known before the edit text is built. The cursor shows only while the
 * field has focus, and disable turns the field into black, non-editable text.
 */
package com.zaltebex.drawstory.views.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.zaltebex.drawstory.R;

public class TextInput extends BorderedFillLayout
{
    private EditText editText;
    /**
     * Holds the hint from XML. It is null when the attribute is absent, and then the default hint
     * stays.
     */
    private String hint;

    public TextInput(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initAttrs(context, attrs);
        init();
        initEditText();
    }

    public TextInput(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
        init();
        initEditText();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void initAttrs(Context context, AttributeSet attrs)
    {
        // Colours and nine-patch images are fixed; only the hint is taken from attrs.
        borderColor = getResources().getColor(R.color.ds_black);
        fillColor = getResources().getColor(R.color.ds_white);
        border = (NinePatchDrawable)getResources().getDrawable(R.drawable.square_panel_border);
        fill = (NinePatchDrawable)getResources().getDrawable(R.drawable.square_panel_border_fill);

        // The typed array is recycled right after the read, as TypedArray requires.
        TypedArray textInputAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TextInput, 0, 0);
        hint = textInputAttributes.getString(R.styleable.TextInput_hint);
        textInputAttributes.recycle();
    }

    protected void initEditText()
    {
        // Padding and margins are raw pixels, not dp.
        setPadding(13, 13, 13, 13);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 4, 4, 0);

        editText = new EditText(getContext());
        editText.setLayoutParams(params);

        // The edit text is filled with the panel's fill colour so it blends into the panel.
        editText.setBackgroundColor(fillColor);
        editText.setTypeface(DrawStoryTypefaces.getBoldTypeface(getContext()));
        editText.setHintTextColor(getResources().getColor(R.color.ds_grey));
        // This default hint is replaced below when the XML supplied one.
        editText.setHint("Type your phrase here");
        editText.setTextSize(22);
        editText.setLines(1);
        editText.setMaxLines(1);
        editText.setSingleLine();
        // Plain text with auto-correct and sentence capitalisation. The keyboard offers a Done
        // action instead of a newline.
        editText.setInputType(InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // From EditText.setCursorVisble docs:  When you want the cursor to remain invisible in general and only become visible upon some condition, you might consider implementing View's OnFocusChangeListener and calling setCursorVisible(hasFocus())
        editText.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                editText.setCursorVisible(hasFocus);
            }
        });

        // Centring applies only on API 17 and above. No gravity is set here, so older versions
        // keep the EditText's default alignment.
        if (Build.VERSION.SDK_INT >= 17)
        {
            editText.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        }

        if (hint != null)
        {
            editText.setHint(hint);
        }

        addView(editText);
    }

    // MARK Getters

    public EditText getEditText()
    {
        return editText;
    }

    public void disable()
    {
        // Setting a single colour replaces the colour state list, so the text stays black instead
        // of taking the disabled state's colour.
        editText.setTextColor(getResources().getColor(R.color.ds_black));
        editText.setEnabled(false);
    }
}
