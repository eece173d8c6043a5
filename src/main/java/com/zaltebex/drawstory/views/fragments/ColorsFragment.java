/*
 * Shows a popup grid of drawing colours that scales in and out on a spring, above a header that
 * shows either a grid of the player's saved daily colours with a countdown or a disabled, tappable
 * preview of today's daily colours. onCreateView builds the header, onActivityCreated fills the
 * main five-column grid from the player's IAP value and registers two local-broadcast receivers,
 * and onDestroy unregisters them and stops the countdown. A colour-pack purchase broadcast reloads
 * the main grid, and Unity Ads broadcasts for the daily-colours placement rebuild the header. A
 * colour tap is reported to the listener after a short delay, and the tapped position gets a white
 * border.
 */
package com.zaltebex.drawstory.views.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.ads.UnityAdsManager;
import com.zaltebex.drawstory.model.drawings.DailyColors;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.utils.DrawStoryUtils;
import com.zaltebex.drawstory.views.components.BorderedToggleButton;
import com.zaltebex.drawstory.views.components.BouncyLabelButton;
import com.zaltebex.drawstory.views.components.BouncyView;
import com.zaltebex.drawstory.views.components.CustomTextView;
import com.unity3d.ads.UnityAds;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ColorsFragment extends Fragment {
    /**
     * Popup root that the spring listener scales; it is set in onCreateView, so scale() is only
     * usable once the view exists.
     */
    private ViewGroup colorsContainer;
    private RecyclerView recyclerView;
    private ColorsAdapter colorsAdapter;
    /**
     * Records the last show() or hide() call, not the drawn scale, which lags behind while the
     * spring settles.
     */
    private boolean shown;
    /**
     * -1 means nothing is selected, so every holder draws a black border until the first tap.
     */
    private int selectedIndex = -1;
    /**
     * Created once in onCreate and reused by every scale() call.
     */
    private Spring spring;
    /**
     * May be null; every callback path checks it before use.
     */
    public ColorsFragmentListener listener;

    /**
     * Set only when the enabled header is built; until then the countdown skips its text update.
     */
    private CustomTextView timerTextView;
    /**
     * The adapter is created in onActivityCreated, so a purchase broadcast that arrives earlier is
     * ignored; later ones reload the main grid for the player's current IAP value.
     */
    public BroadcastReceiver colorPackPurchasedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(colorsAdapter != null) {
                colorsAdapter.setupColors();
            }
        }
    };
    /**
     * Reacts only to the daily-colours placement: a ready broadcast always rebuilds the header, a
     * finish broadcast rebuilds it only when its complete flag is true, and other placements
     * change nothing.
     */
    private BroadcastReceiver unityAdsBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String placementId = intent.getStringExtra(UnityAdsManager.UNITY_ADS_PLACEMENT_ID);

            if (intent.getAction().equals(UnityAdsManager.UNITY_ADS_READY_BROADCAST) && (placementId != null && placementId.equals(UnityAdsManager.PLACEMENT_ID_DAILY_COLORS))) {
                // getView() is null before onCreateView and after the view is destroyed, so both
                // branches check it before touching the header.
                if(getView() != null) {
                    configGetDailyColorsHeader(getView());
                }
            } else if (intent.getAction().equals(UnityAdsManager.UNITY_ADS_FINISH_BROADCAST) && (placementId != null && placementId.equals(UnityAdsManager.PLACEMENT_ID_DAILY_COLORS))) {
                //finished svideo ad
                if(getView() != null) {
                    if(intent.getBooleanExtra(UnityAdsManager.UNITY_ADS_FINISH_STATE_COMPLETE, false)) {
                        configGetDailyColorsHeader(getView());
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The spring exists before any view, so show() and hide() only need the view to be
        // inflated.
        configSpring();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_colors, container, false);
        colorsContainer = (ViewGroup) view.findViewById(R.id.popup_container);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        BouncyLabelButton moreColorsButton = (BouncyLabelButton) view.findViewById(R.id.more_colours_button);
        moreColorsButton.listener = new BouncyLabelButton.BouncyLabelButtonListener() {
            @Override
            public void buttonUp(BouncyLabelButton button) {
                if(listener != null) {
                    listener.moreColorsSelected();
                }
            }
        };

        // The header is rebuilt here, on show() and on ad broadcasts, because ad readiness and the
        // player's daily colours can change while the fragment lives.
        configGetDailyColorsHeader(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // configMoreColorsButton, called at the end of initRecyclerView, finds its button through
        // the activity, so grid setup runs here rather than during inflation.
        initRecyclerView();
        registerForUnityAdsBroadcasts();
        registerForBroadcasts();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterForUnityAdsBroadcasts();
        unregisterForBroadcasts();
        // Removes any pending countdown tick so the runnable stops re-posting itself once the
        // fragment is gone.
        handler.removeCallbacks(runnable);
    }

    private void configSpring() {
        SpringSystem springSystem = SpringSystem.create();
        double ICON_TENSION = 800;
        double ICON_DAMPER = 20;
        SpringConfig config = new SpringConfig(ICON_TENSION, ICON_DAMPER);
        spring = springSystem.createSpring().setSpringConfig(config);
    }

    public void show() {
        shown = true;
        // End value 1 maps to scale 0.5 + 1 × 0.5 = 1, full size.
        scale(1);

        if(getView() != null) {
            configGetDailyColorsHeader(getView());
        }
    }

    public void hide() {
        shown = false;
        // End value -0.5 maps to scale 0.5 + (-0.5) × 0.5 = 0.25.
        scale(-0.5f);
    }

    protected void scale(final float newScale) {

        // Clearing first keeps listeners from piling up when show() and hide() are called
        // repeatedly.
        spring.removeAllListeners();
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float s = (float) spring.getCurrentValue();
                final float min = 0.5f;
                final float max = 1;
                // Linear map from spring value to scale: 0 gives 0.5, 1 gives 1 and -0.5 gives
                // 0.25; overshoot past the end value scales past these too.
                float scale = (min + s * (max - min));
                colorsContainer.setScaleX(scale);
                colorsContainer.setScaleY(scale);
            }
        });

        // The spring moves from its current value, so a hide() during a show() animation reverses
        // from wherever it is.
        spring.setEndValue(newScale);
    }

    public boolean isShown() {
        return shown;
    }

    /*
        broadcasts
     */

    void registerForBroadcasts() {
        Context ctx = DrawStoryApp.getInstance().getApplicationContext();
        // Registered through the application context; unregisterForBroadcasts uses the same
        // context, so it reaches the same manager.
        LocalBroadcastManager.getInstance(ctx).registerReceiver(colorPackPurchasedBroadcastReceiver,
                new IntentFilter(Constants.COLOR_PACK_PURCHASED_BROADCAST) );
    }

    void unregisterForBroadcasts() {
        Context ctx = DrawStoryApp.getInstance().getApplicationContext();
        LocalBroadcastManager.getInstance( ctx ).unregisterReceiver(colorPackPurchasedBroadcastReceiver);
    }

    /*
        recycler view
     */

    private void initRecyclerView() {
        // Five columns per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 5);
        colorsAdapter = new ColorsAdapter();

        // Colours are loaded before the adapter is attached because getItemCount reads
        // colors.length and the array is null until then.
        colorsAdapter.setupColors();

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(colorsAdapter);

        configMoreColorsButton();
    }

    private void registerForUnityAdsBroadcasts() {
        // Skips registration when the fragment has no activity.
        if(getActivity() != null) {
            // The same receiver is registered once per action, and onReceive tells them apart by
            // the action string.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(unityAdsBroadcastReceiver,
                    new IntentFilter(UnityAdsManager.UNITY_ADS_READY_BROADCAST));
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(unityAdsBroadcastReceiver,
                    new IntentFilter(UnityAdsManager.UNITY_ADS_FINISH_BROADCAST));
        }
    }

    private void unregisterForUnityAdsBroadcasts() {
        if(getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(unityAdsBroadcastReceiver);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(unityAdsBroadcastReceiver);
        }
    }

    /**
     * Hides both header states and then shows one: the enabled state when the daily-colours ad is
     * ready and the player's daily colours are enabled, otherwise the disabled state.
     */
    private void configGetDailyColorsHeader(View view) {
        View enabledContainer = view.findViewById(R.id.daily_colors_enabled_cont);
        View disabledContainer = view.findViewById(R.id.daily_colors_disabled_cont);

        // Resetting both first means a repeated call never leaves the two states visible together.
        enabledContainer.setVisibility(View.INVISIBLE);
        disabledContainer.setVisibility(View.INVISIBLE);

        if(UnityAds.isReady("dailyColours") && Player.currentPlayer() != null &&
                Player.currentPlayer().getDailyColors() != null &&
                Player.currentPlayer().getDailyColors().dailyColorsEnabled()) {
            enabledContainer.setVisibility(View.VISIBLE);

            try {
                // A fresh layout manager is needed because RecyclerView does not let one layout
                // manager serve two RecyclerViews, and the main grid already owns its own.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 5);

                DailyColors dailyColors = Player.currentPlayer().getDailyColors();
                // Needs at least five saved hex strings without '#'. For example, "FF8800" is
                // parsed as "#FF8800". A shorter list is caught below and leaves this grid unset.
                Integer [] colors = {
                        Color.parseColor("#" + dailyColors.getSavedColors().get(0)),
                        Color.parseColor("#" + dailyColors.getSavedColors().get(1)),
                        Color.parseColor("#" + dailyColors.getSavedColors().get(2)),
                        Color.parseColor("#" + dailyColors.getSavedColors().get(3)),
                        Color.parseColor("#" + dailyColors.getSavedColors().get(4))
                };

                // This local adapter shadows the field, so the main grid keeps its own adapter and
                // colours.
                ColorsAdapter colorsAdapter = new ColorsAdapter();
                RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_2);

                recyclerView.setLayoutManager(gridLayoutManager);
                recyclerView.setAdapter(colorsAdapter);

                colorsAdapter.setColors(colors);

                timerTextView = (CustomTextView) view.findViewById(R.id.timer_text_view);
                // The first tick comes after 500 ms, and the runnable then re-posts itself.
                handler.postDelayed(runnable, 500);

            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        } else {
            disabledContainer.setVisibility(View.VISIBLE);

            // The five preview buttons only show colours; they are disabled so that taps reach the
            // surrounding container instead.
            BorderedToggleButton b1 = (BorderedToggleButton) view.findViewById(R.id.color_1);
            BorderedToggleButton b2 = (BorderedToggleButton) view.findViewById(R.id.color_2);
            BorderedToggleButton b3 = (BorderedToggleButton) view.findViewById(R.id.color_3);
            BorderedToggleButton b4 = (BorderedToggleButton) view.findViewById(R.id.color_4);
            BorderedToggleButton b5 = (BorderedToggleButton) view.findViewById(R.id.color_5);

            b1.setEnabled(false);
            b2.setEnabled(false);
            b3.setEnabled(false);
            b4.setEnabled(false);
            b5.setEnabled(false);

            try {
                // A missing player or daily colours lands in the NullPointerException handler; a
                // list shorter than five fills buttons in order up to the missing index, so with
                // three entries b4 and b5 keep their earlier fill.
                List<String> dailyColors = Player.currentPlayer().getDailyColors().getDailyColors();
                b1.updateFillColor(Color.parseColor("#" + dailyColors.get(0)));
                b2.updateFillColor(Color.parseColor("#" + dailyColors.get(1)));
                b3.updateFillColor(Color.parseColor("#" + dailyColors.get(2)));
                b4.updateFillColor(Color.parseColor("#" + dailyColors.get(3)));
                b5.updateFillColor(Color.parseColor("#" + dailyColors.get(4)));
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            // Same id as disabledContainer, read as a BouncyView so that a tap anywhere on the
            // disabled header asks the listener to get daily colours.
            BouncyView bouncyView = (BouncyView) view.findViewById(R.id.daily_colors_disabled_cont);
            bouncyView.listener = new BouncyView.BouncyViewListener() {
                @Override
                public void bouncyViewOnButtonUp(BouncyView bouncyView) {
                    if (listener != null) {
                        listener.getDailyColorsSelected();
                    }
                }
            };
        }
    }

    /**
     * Created with the fragment, so it posts to the looper of the thread that built the fragment.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Remaining time = expiry minus now, in milliseconds.
            long milliseconds = Player.currentPlayer().getDailyColors().getExpiryDate().getTime();
            milliseconds -= new Date().getTime();

            if (timerTextView != null) {
                // For example, 3,725,000 ms gives 1 hour, 62 % 60 = 2 minutes and 3725 % 60 = 5
                // seconds, shown as "01h 02m 05s"; hours do not wrap, so 30 hours stays "30h".
                String savedString = String.format(Locale.ENGLISH, "%02dh %02dm %02ds",
                        TimeUnit.MILLISECONDS.toHours(milliseconds),
                        TimeUnit.MILLISECONDS.toMinutes(milliseconds) % TimeUnit.HOURS.toMinutes(1),
                        TimeUnit.MILLISECONDS.toSeconds(milliseconds) % TimeUnit.MINUTES.toSeconds(1));
                timerTextView.setText(savedString);
            }

            // Re-posts itself every 500 ms while time remains; the first non-positive remainder
            // still updates the text once and then ends the loop.
            if(milliseconds > 0) {
                handler.postDelayed(this, 500);
            }
        }
    };

    private void configMoreColorsButton() {
        View moreColorsButton = getActivity().findViewById(R.id.more_colours_button);

        // Hidden only when a current player exists and its IAP value equals 3; with no player the
        // button stays visible.
        if(Player.currentPlayer() != null && Player.currentPlayer().getIap() == 3) {
            moreColorsButton.setVisibility(View.GONE);
        } else {
            moreColorsButton.setVisibility(View.VISIBLE);
        }
    }

    /*
        listener
     */

    public interface ColorsFragmentListener {
        /**
         * Receives the chosen colour as a packed ARGB int, the value that Color.parseColor and the
         * colour arrays hold.
         */
        void colorSelected(int color);
        void moreColorsSelected();
        void getDailyColorsSelected();
    }

    /*
        adapter
     */

    private class ColorsAdapter extends RecyclerView.Adapter {
        /**
         * Null until setColors or setupColors runs; onBindViewHolder indexes it directly by
         * position.
         */
        private Integer [] colors;
        private LayoutInflater layoutInflater;

        public void setColors(Integer [] colors) {
            this.colors = colors;
            notifyDataSetChanged();
        }

        public void setupColors() {
            // Needs a current player; the colour set depends only on its IAP value.
            int iapTier = Player.currentPlayer().getIap();

            colors = DrawStoryUtils.drawingColorsForIAPTier(iapTier);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The inflater is taken from the first parent's context and cached for later holders.
            if(layoutInflater == null) {
                layoutInflater = LayoutInflater.from(parent.getContext());
            }

            View view = layoutInflater.inflate(R.layout.list_item_color, parent, false);
            return new ColorsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final int color = colors[position];
            ((ColorsViewHolder) holder).bind(color, position);
        }

        @Override
        public int getItemCount() {
            return colors.length;
        }
    }

    /*
        view holder
     */

    public class ColorsViewHolder extends RecyclerView.ViewHolder {
        private BorderedToggleButton button;

        public ColorsViewHolder(View view) {
            super(view);
            button = (BorderedToggleButton) view.findViewById(R.id.color_button);
        }

        /**
         * Fills the button, picks its border from the shared selectedIndex, and replaces the tap
         * listener so a recycled holder reports its current colour and position.
         */
        public void bind(final int color, final int position) {
            button.updateFillColor(color);

            // White marks the selected position and black marks every other one, so after a redraw
            // only one cell in a grid stands out.
            if(selectedIndex == position) {
                button.updateBorderColor(getResources().getColor(R.color.ds_white));
            } else {
                button.updateBorderColor(getResources().getColor(R.color.ds_black));
            }

            button.listener = new BorderedToggleButton.BorderedToggleButtonListener() {
                @Override
                public void buttonUp(BorderedToggleButton buttonSender) {
                    // The selection is applied 200 ms after the button is released.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            selectedIndex = position;

                            // Refers to the fragment's field, so the main grid redraws and its
                            // borders follow the new selectedIndex.
                            colorsAdapter.notifyDataSetChanged();

                            if(listener != null) {
                                listener.colorSelected(color);
                            }

                        }
                    }, 200);
                }
            };
        }

        public BorderedToggleButton getButton() {
            return button;
        }
    }
}
