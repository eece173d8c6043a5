/*
 * Strip that animates its height between a short "more turns" bar and a taller "watch ad" panel,
 * cross-fades the two inner containers, and records which one is showing. showWatchAd grows the
 * root container to 140 dp. hideWatchAd, which showAnimated also calls, shrinks it to 60 dp unless
 * a resize is running, and hideAnimated collapses it to 0. Touches on the root view feed a
 * GestureDetector built in onActivityCreated, and a single tap asks the listener to show an ad.
 */
package com.zaltebex.drawstory.views.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.utils.OnSwipeListener;
import com.zaltebex.drawstory.utils.ScreenUtils;
import com.zaltebex.drawstory.views.animations.ResizeAnimation;

public class MoreTurnsFragment extends Fragment {

    public enum MoreTurnsState {
        None,
        TapForMoreTurns,
        WatchAd
    }

    public interface MoreTurnsFragmentListener {
        void showAd();
    }

    public MoreTurnsFragmentListener listener;

    /**
     * Null until showWatchAd or hideWatchAd first runs; it is only ever set to TapForMoreTurns or
     * WatchAd.
     */
    private MoreTurnsState moreTurnsState;

    private static final int MORE_TURNS_HEIGHT_DP = 60;
    private static final int WATCH_AD_HEIGHT_DP = 140;
    private ViewGroup rootContainer;

    private ViewGroup moreTurnsContainer;
    private ViewGroup watchAdContainer;

    /**
     * Taken from the application singleton when the fragment is constructed and used for
     * dp-to-pixel conversion.
     */
    private Context ctx = DrawStoryApp.getInstance().getApplicationContext();
    private View view;

    private GestureDetector gestureDetector;

    private boolean isAnimating;

    public static MoreTurnsFragment newInstance() {
        return new MoreTurnsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_more_turns, container, false);

        // pass view touches to gesture detector
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The detector is null until onActivityCreated, so earlier touches are consumed
                // but ignored.
                if (gestureDetector != null) {
                    gestureDetector.onTouchEvent(event);
                }
                // Returning true claims the whole gesture, so the detector keeps receiving the
                // events that follow the first one.
                return true;
            }
        });

        rootContainer = (ViewGroup) view.findViewById(R.id.container);

        moreTurnsContainer = (ViewGroup) view.findViewById(R.id.more_turns_cont);
        watchAdContainer = (ViewGroup) view.findViewById(R.id.watch_ad_cont);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        gestureDetector = new GestureDetector(getActivity(), onSwipeListener);
    }

    public void showAnimated(boolean animated) {
        hideWatchAd();
    }


    public void hideAnimated(boolean animated) {
        // Starts from the current layout height, for example a 60 dp strip that collapses to 0
        // over 300 ms.
        int frPX = rootContainer.getLayoutParams().height;
        int toPX = 0;
        int dur = 300;

        animateHeight(rootContainer, frPX, toPX, dur);


    }

    public void showWatchAd() {

        int frPX = rootContainer.getLayoutParams().height;
        // Target height of 140 dp, converted to pixels through ScreenUtils.
        int toPX = (int) ScreenUtils.convertDpToPixel(WATCH_AD_HEIGHT_DP, ctx);
        int dur = 300;

        animateHeight(rootContainer, frPX, toPX, dur);

        // The ad panel fades in over 300 ms while the turns bar fades out over 100 ms.
        watchAdContainer.animate().alpha(1.0f).setDuration(300);
        moreTurnsContainer.animate().alpha(0).setDuration(100);

        moreTurnsState = MoreTurnsState.WatchAd;
    }

    public void hideWatchAd() {
        // While a resize is running the call does nothing, and the state stays as it was.
        if (!isAnimating) {
            int frPX = rootContainer.getLayoutParams().height;
            int toPX = (int) ScreenUtils.convertDpToPixel(MORE_TURNS_HEIGHT_DP, ctx);
            int dur = 300;

            animateHeight(rootContainer, frPX, toPX, dur);

            watchAdContainer.animate().alpha(0).setDuration(100);
            moreTurnsContainer.animate().alpha(1.0f).setDuration(300);

            moreTurnsState = MoreTurnsState.TapForMoreTurns;
        }
    }


    protected void animateHeight(View view, int frpx, int topx, int duration) {
        // ResizeAnimation takes the target height before the start height.
        ResizeAnimation resizeAnimation = new ResizeAnimation(view, topx, frpx);
        resizeAnimation.setDuration(duration);

        // do something when the animation is done
        resizeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // isAnimating is true from start to end and is the guard read by hideWatchAd.
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Cancels any running animation on the view before starting the new one.
        view.clearAnimation();
        view.startAnimation(resizeAnimation);
    }



    OnSwipeListener onSwipeListener = new OnSwipeListener() {

        public boolean onDown(MotionEvent e) {
            // Returning true from onDown lets the detector go on to report the tap.
            return true;
        }

        public boolean onSwipe(Direction direction) {
            return true;
        }


        public boolean onSingleTapUp(MotionEvent e) {

            if (listener != null) {
                listener.showAd();
            }

            // Returns false after notifying the listener.
            return false;
        }
    };

    public MoreTurnsState getMoreTurnsState() {
        return moreTurnsState;
    }
}
