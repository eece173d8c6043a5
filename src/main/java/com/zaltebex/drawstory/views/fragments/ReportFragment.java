/*
 * Shows a bottom-sheet dialog whose title depends on a report mode, with three buttons that each
 * send a fixed reason number to the hosting activity. newInstance stores the mode in the
 * arguments. onCreateDialog reads it back before the support DialogFragment calls setupDialog,
 * which uses it to pick the title and build the content. The host activity must implement
 * ReportFragmentListener, because onAttach throws otherwise. The sheet is forced to its expanded
 * state each time it is shown.
 */
package com.zaltebex.drawstory.views.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.FrameLayout;

import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.views.components.BouncyLabelButton;
import com.zaltebex.drawstory.views.components.CustomTextView;

/**
 * Report Fragment
 */
public class ReportFragment extends BottomSheetDialogFragment {
    /**
     * Key under which newInstance writes the mode and onCreateDialog reads it back.
     */
    public static String MODE_KEY = "modeKey";
    /**
     * These three values select the title in setupDialog. Any other value leaves the title as the
     * layout sets it.
     */
    public static int REPORT_STATUS_MODE = 1;
    public static int REPORT_STORY_MODE = 2;
    public static int REPORT_PROFILE_MODE = 3;

    /**
     * Copied from the arguments in onCreateDialog. setupDialog runs after that and relies on it
     * already being set.
     */
    private int mode;

    public ReportFragmentListener listener;

    /**
     * New instance factory method
     *
     * @param m Int
     * @return ReportFragment
     */
    public static ReportFragment newInstance(int m) {
        // Keeping the mode in the arguments bundle lets it come back when the system recreates the
        // fragment, since arguments are restored with it.
        Bundle args = new Bundle();
        args.putInt(MODE_KEY, m);

        ReportFragment fragment = new ReportFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Requires the fragment to have been built through newInstance. With no arguments set,
        // getArguments() returns null.
        this.mode = getArguments().getInt(MODE_KEY);
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // On show, looks up the sheet's container by the design library's id and expands
                // its behavior, so the sheet opens fully rather than at its peek height.
                FrameLayout bottomSheet = (FrameLayout) ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // Inflated with no parent. setContentView below attaches it to the sheet.
        View contentView = View.inflate(getContext(), R.layout.fragment_report, null);

        CustomTextView customTextView = (CustomTextView) contentView.findViewById(R.id.title);
        BouncyLabelButton b1 = (BouncyLabelButton) contentView.findViewById(R.id.button_1);
        BouncyLabelButton b2 = (BouncyLabelButton) contentView.findViewById(R.id.button_2);
        BouncyLabelButton b3 = (BouncyLabelButton) contentView.findViewById(R.id.button_3);

        // text
        if (mode == REPORT_STATUS_MODE) {
            customTextView.setText(getString(R.string.report_status));
        } else if (mode == REPORT_STORY_MODE) {
            customTextView.setText(getString(R.string.report_story));
        } else if (mode == REPORT_PROFILE_MODE) {
            customTextView.setText(getString(R.string.report_profile));
        }

        // buttons
        b1.listener = new BouncyLabelButton.BouncyLabelButtonListener() {
            @Override
            public void buttonUp(BouncyLabelButton button) {
                if (getActivity() instanceof ReportFragmentListener) {
                    ((ReportFragmentListener) getActivity()).reportReason(ReportFragment.this, 1);
                }
            }
        };
        b2.listener = new BouncyLabelButton.BouncyLabelButtonListener() {
            @Override
            public void buttonUp(BouncyLabelButton button) {
                if (getActivity() instanceof ReportFragmentListener) {
                    ((ReportFragmentListener) getActivity()).reportReason(ReportFragment.this, 2);
                }
            }
        };
        b3.listener = new BouncyLabelButton.BouncyLabelButtonListener() {
            @Override
            public void buttonUp(BouncyLabelButton button) {
                if (getActivity() instanceof ReportFragmentListener) {
                    ((ReportFragmentListener) getActivity()).reportReason(ReportFragment.this, 3);
                }
            }
        };

        // Must come before reading the parent, because contentView has no parent until the dialog
        // adopts it.
        dialog.setContentView(contentView);
        // The parent is the sheet container inside a CoordinatorLayout, which is why the cast to
        // CoordinatorLayout params holds.
        CoordinatorLayout.LayoutParams layoutParams =
                (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time, so the button callbacks find a listener whenever the fragment is
        // attached.
        if (!(activity instanceof ReportFragmentListener)) {
            throw new RuntimeException("ReportFragmentListener not implemented!");
        }
    }

    public interface ReportFragmentListener {
        /**
         * The second argument receives the pressed button's number (1 to 3), not the report mode.
         */
        void reportReason(ReportFragment reportFragment, int modeIndex);
    }
}
