/*
 * Dialog fragment that shows a title, a message and either one or two buttons from a custom
 * layout, and reports button clicks to a listener. newInstance stores the title, message and mode
 * in the argument bundle. onCreateDialog reads them back, hides empty text views and the button
 * group the mode does not use, and wires up the clicks. Subclasses can swap the layout through
 * layoutId, provided it keeps the same view ids.
 */
package com.zaltebex.drawstory.views.components;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltebex.drawstory.R;

public class DrawStoryAlert extends DialogFragment {

    // mode
    public static int ONE_BUTTON_MODE = 1;
    /**
     * Mode values are read back in onCreateDialog; any other value leaves both button groups
     * visible with no click handlers attached.
     */
    public static int TWO_BUTTON_MODE = 2;

    // keys
    protected static String TITLE_KEY = "title";
    protected static String MESSAGE_KEY = "message";
    protected static String MODE_KEY = "mode";
    protected static String CALLBACK_KEY = "callback";

    /**
     * Receives the button click events of this alert.
     * Each method passes the DialogFragment in case the host needs to query it.
     */
    public interface DrawStoryAlertListener {
        void onDrawStoryAlertBooleanPositiveClick(DialogFragment dialog);
        void onDrawStoryAlertBooleanNegativeClick(DialogFragment dialog);
    }

    // Use this instance of the interface to deliver action events
    private DrawStoryAlertListener listener;

    /**
     * Set listener
     */
    public void setListener(DrawStoryAlertListener listener) {
        // The listener is a plain field, not part of the arguments, so a fragment recreated by the
        // system has none until setListener is called again, and clicks are ignored until then.
        this.listener = listener;
    }

    /**
     * Default create new instance
     */
    public static DrawStoryAlert newInstance(String title, CharSequence message, int mode, DrawStoryAlertCallback callback) {
        // Values go into the argument bundle so they survive fragment recreation and reach
        // onCreateDialog.
        Bundle args = new Bundle();
        args.putString(TITLE_KEY, title);
        args.putCharSequence(MESSAGE_KEY, message);
        args.putInt(MODE_KEY, mode);
        DrawStoryAlert alert = new DrawStoryAlert();
        alert.setArguments(args);
        return alert;
    }

    /**
     * Specific layout can be specified
     */
    protected int layoutId() {
        return R.layout.component_draw_story_alert_view;
    }

    /**
     * Base class with no-op button hooks. Because it is abstract and implements Parcelable, a
     * subclass must supply the parcel methods, and as a non-static inner class each instance needs
     * an enclosing alert.
     */
    public abstract class DrawStoryAlertCallback implements Parcelable {
        public void handlePositiveButtonClick(DrawStoryAlert dialogFragment) {
            // override in subclass
        }

        public void handleNegativeButtonClick(DrawStoryAlert dialogFragment) {
            // override in subclass
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // getArguments is null for an instance made with the plain constructor, so the alert must
        // be created through newInstance.
        String title = getArguments().getString(TITLE_KEY);
        CharSequence message = getArguments().getCharSequence(MESSAGE_KEY);

        View rootView = inflater.inflate(layoutId(), null);

        TextView titleTV = (TextView) rootView.findViewById(R.id.title_text_view);
        TextView messageTV = (TextView) rootView.findViewById(R.id.message_text_view);

        // A null title or message removes its text view, so the layout closes up around what
        // remains.
        if (title == null) {
            titleTV.setVisibility(View.GONE);
        } else {
            titleTV.setText(title);
        }
        if (message == null) {
            messageTV.setVisibility(View.GONE);
        } else {
            messageTV.setText(message);
            // Only a SpannableString gets link handling, which makes its clickable spans respond
            // to taps; other CharSequence types, such as SpannedString, are shown without it.
            if (message instanceof SpannableString) {
                messageTV.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

        int mode = getArguments().getInt(MODE_KEY);

        if (mode == TWO_BUTTON_MODE) {

            rootView.findViewById(R.id.one_button_layout).setVisibility(View.GONE);

            rootView.findViewById(R.id.boolean_negative_button).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDrawStoryAlertBooleanNegativeClick(DrawStoryAlert.this);
                    }
                }
            });

            rootView.findViewById(R.id.boolean_postive_button).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDrawStoryAlertBooleanPositiveClick(DrawStoryAlert.this);
                    }
                }
            });

        } else if (mode == ONE_BUTTON_MODE) {

            // One-button mode reports its single button through the positive callback.
            rootView.findViewById(R.id.two_button_layout).setVisibility(View.GONE);

            rootView.findViewById(R.id.single_button).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDrawStoryAlertBooleanPositiveClick(DrawStoryAlert.this);
                    }
                }
            });
        }


        builder.setView(rootView);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
}
