/*
 * Help overlay dialog that reveals one chosen view from its layout, can fill in an optional text,
 * and closes only through its listener. newInstance stores the view id and the optional text as
 * arguments; onCreate reads them back, and onCreateView makes the view with that id visible. A
 * back press and, after a one-second delay, a tap on the container both call closeHelpBFragment,
 * which leaves dismissal to the listener, as GalleryFragment does.
 */
package com.zaltebex.drawstory.views.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.views.components.CustomTextView;

public class HelpBFragment extends DialogFragment {


    public interface HelpBFragmentListener {
        void closeHelpBFragment(HelpBFragment fragment);
    }

    /**
     * Without a listener, neither a back press nor a tap closes the dialog.
     */
    public HelpBFragmentListener listener;
    private String text;
    private CustomTextView customTextView;

    private int helpViewId;


    public HelpBFragment() {

    }

    public static HelpBFragment newInstance(int viewIdToShow) {
        HelpBFragment fragment = new HelpBFragment();
        Bundle args = new Bundle();
        // Kept in the arguments bundle so that onCreate can read the values back when the fragment
        // is recreated.
        args.putInt("helpViewId", viewIdToShow);
        fragment.setArguments(args);
        return fragment;
    }

    public static HelpBFragment newInstance(int viewIdToShow, String otherProfileString) {
        HelpBFragment fragment = new HelpBFragment();
        Bundle args = new Bundle();
        args.putInt("helpViewId", viewIdToShow);
        // Shown in other_profile_help only when the text is non-null.
        args.putString("text", otherProfileString);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DSDialog2);

        helpViewId = getArguments().getInt("helpViewId");
        // Null when the one-argument newInstance was used, and then the text view is left as it
        // is.
        text = getArguments().getString("text");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Overrides onBackPressed, so back never dismisses the dialog directly; it only notifies
        // the listener.
        return new Dialog(getActivity(), getTheme()) {

            @Override
            public void onBackPressed() {
                if (listener != null)
                    listener.closeHelpBFragment(HelpBFragment.this);

            }
        };
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_help_b, container, false);

        if (text != null) {
            customTextView = (CustomTextView) view.findViewById(R.id.other_profile_help);
            customTextView.setText(text);
        }

        configSpring();

        // helpViewId must name a view in fragment_help_b, or findViewById returns null and this
        // line throws.
        view.findViewById(helpViewId).setVisibility(View.VISIBLE);

        // allow closing by tapping the container only after a short delay
        Handler handler = new Handler();
        Runnable allowTapToClose = new Runnable() {
            public void run() {
                view.findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.closeHelpBFragment(HelpBFragment.this);
                    }
                });
            }
        };
        // The tap-to-close listener is attached 1000 ms after the view is created, so taps during
        // the first second do nothing.
        handler.postDelayed(allowTapToClose, 1000);

        ImageButton smileyButton = (ImageButton) view.findViewById(R.id.smiley_button);
        // The smiley button is optional in the layout; when present it is tinted with ds_yellow
        // using MULTIPLY.
        if (smileyButton != null)
            smileyButton.setColorFilter(getResources().getColor(R.color.ds_yellow), PorterDuff.Mode.MULTIPLY);

        return view;
    }


    // configure the spring system
    private void configSpring() {
        SpringSystem springSystem = SpringSystem.create();
        double ICON_TENSION = 800;
        double ICON_DAMPER = 20;
        SpringConfig config = new SpringConfig(ICON_TENSION, ICON_DAMPER);
        springSystem.createSpring().setSpringConfig(config);
    }

}
