/*
 * Popup with a story button and a status button whose clicks are forwarded to an optional
 * listener, plus a spring that animates the popup's scale. The spring is created once in onCreate
 * and reused. show, hide and toggle record the wanted state and retarget the spring, and each
 * spring update maps its value onto a scale between half and full size. popupContainer is set in
 * onCreateView, so scaling requires the view to exist.
 */
package com.zaltebex.drawstory.views.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.zaltebex.drawstory.R;

public class SmileyFragment extends Fragment {
    /**
     * One spring system and one spring per fragment, made in onCreate and reused by every show and
     * hide.
     */
    private SpringSystem springSystem;
    private Spring spring;
    private View popupContainer;
    /**
     * Holds the requested state. It changes at once, before the animation finishes.
     */
    private boolean isShown;

    /**
     * Passed to SpringConfig as tension and friction.
     */
    private static double ICON_TENSION = 800;
    private static double ICON_DAMPER = 20;

    /**
     * Stays null until setListener is called. Clicks do nothing while it is null.
     */
    private SmileyFragmentListener listener;

    public SmileyFragment() {
        // Required empty public constructor
    }

    /**
     * @param savedInstanceState Bundle
     * @see Fragment#onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configSpring();
    }

    /**
     * @param inflater           LayoutInflater
     * @param container          ViewGroup
     * @param savedInstanceState Bundle
     * @return View
     * @see Fragment#onCreateView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_smiley, container, false);
        // Kept for the spring updates in scale. Scaling before onCreateView would find it null.
        popupContainer = view.findViewById(R.id.popup_container);

        View storyButton = view.findViewById(R.id.story_button);
        storyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.startStorySelected();
                }
            }
        });

        View statusButton = view.findViewById(R.id.status_button);
        statusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.createStatusSelected();
                }
            }
        });

        return view;
    }

    /**
     * Configure the spring used to animate the popup container.
     */
    private void configSpring() {
        springSystem = SpringSystem.create();
        SpringConfig config = new SpringConfig(ICON_TENSION, ICON_DAMPER);
        spring = springSystem.createSpring().setSpringConfig(config);
    }

    public void toggle() {
        // Chooses from the recorded state, so two quick toggles reverse an animation that is still
        // running.
        if (isShown) {
            hide();
        } else {
            show();
        }
    }

    /**
     * Show popup container
     */
    public void show() {
        isShown = true;
        // End value 1 maps to full size.
        scale(1);
    }

    /**
     * Hide popup container
     */
    public void hide() {
        isShown = false;
        // End value 0 maps to half size, not zero, because the mapping starts at 0.5.
        scale(0);
    }

    protected void scale(float toState) {
        // Scale is 0.5 + value × 0.5. For example, value 0 gives 0.5, value 0.5 gives 0.75 and
        // value 1 gives 1.0. Overshoot past 1, such as 1.1, gives 1.05.
        final float animationStartX = 0.5f;

        // Clearing first keeps exactly one update listener. Otherwise each call would add another
        // one.
        spring.removeAllListeners();
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float value = (float) spring.getCurrentValue();
                float scaleX = animationStartX + (value * (1f - animationStartX));
                popupContainer.setScaleX(scaleX);
                popupContainer.setScaleY(scaleX);
            }
        });

        // Retargets the spring from its current value, so a reversal mid-animation continues from
        // where it is.
        spring.setEndValue(toState);
    }

    /**
     * Returns the requested state, which can be true while the popup is still growing.
     */
    public boolean isShown() {
        return isShown;
    }

    public void setListener(SmileyFragmentListener listener) {
        this.listener = listener;
    }

    public interface SmileyFragmentListener {
        void createStatusSelected();
        void startStorySelected();
    }
}
