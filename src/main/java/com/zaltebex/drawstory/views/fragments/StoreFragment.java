/*
 * Builds the store list in onActivityCreated. It creates a StorePresenter, wires a StoreAdapter
 * whose taps return through StoreAdapterListener, and asks for the three IAB tier SKUs while the
 * busy indicator shows. Results come back through the IStoreView callbacks, which hide the busy
 * indicator and then fill the adapter or show an error. Local broadcasts about the daily-colours
 * ad placement refresh the row, and a completed view enables the colours and starts the countdown
 * that updateDailyColorsTimer formats. Purchase results reach the presenter only through
 * handleOnActivityResult, and onDestroy tears down the presenter's billing helper.
 */
package com.zaltebex.drawstory.views.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.ads.UnityAds;
import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.IAB.SkuDetails;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.ads.UnityAdsManager;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.presenters.implementations.StorePresenter;
import com.zaltebex.drawstory.presenters.interfaces.IStorePresenter;
import com.zaltebex.drawstory.views.adapters.StoreAdapter;
import com.zaltebex.drawstory.views.interfaces.IStoreView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Store screen of StoreActivity: the colour packs for sale and, while the ad is ready, the daily
 * colours row that a watched ad unlocks.
 */
public class StoreFragment extends DrawStoryFragment implements IStoreView, StoreAdapter.StoreAdapterListener {

    /**
     * Created in onActivityCreated. Every callback and listener method in this class depends on it
     * being set.
     */
    private IStorePresenter presenter;
    private StoreAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * A ready "dailyColours" ad shows the daily colours row. A completed one enables the colours.
     */
    private BroadcastReceiver unityAdsBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both ad actions carry a placement id, and events for any other placement are ignored
            // here.
            String placementId = intent.getStringExtra(UnityAdsManager.UNITY_ADS_PLACEMENT_ID);
            if (!UnityAdsManager.PLACEMENT_ID_DAILY_COLORS.equals(placementId)) {
                return;
            }

            if (intent.getAction().equals(UnityAdsManager.UNITY_ADS_READY_BROADCAST)) {
                // A ready ad only needs a refresh, because refreshStoreItems reads
                // UnityAds.isReady again and passes it to the adapter.
                refreshStoreItems();
            } else if (intent.getAction().equals(UnityAdsManager.UNITY_ADS_FINISH_BROADCAST)
                    && intent.getBooleanExtra(UnityAdsManager.UNITY_ADS_FINISH_STATE_COMPLETE, false)) {
                // This branch is reached only when the finish broadcast's complete flag is true,
                // since a missing extra defaults to false. The colours are enabled before the
                // broadcast goes out, and the countdown starts last.
                presenter.enableDailyColors();
                sendLocalBroadcast(Constants.DAILY_COLORS_ENABLED_BROADCAST);
                refreshStoreItems();
                presenter.startDailyColorsTimer();
            }
        }
    };

    /**
     * Only inflates the layout and keeps the RecyclerView. The presenter and adapter wait for
     * onActivityCreated because they need getActivity().
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        presenter = new StorePresenter(this, getActivity(), "");

        adapter = new StoreAdapter();
        adapter.listener = this;
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // The receiver is registered here and removed only in onDestroy, so ad events reach the
        // fragment for its whole life, not only while it is visible.
        registerForBroadcasts();
        refreshStoreItems();

        Player player = Player.currentPlayer();
        // Restarts the countdown for a player who enabled daily colours earlier. Each null check
        // guards a player or daily-colours record that may be absent.
        if (player != null && player.getDailyColors() != null && player.getDailyColors().dailyColorsEnabled()) {
            presenter.startDailyColorsTimer();
        }

        // This showBusy is matched by hideBusy in fetchStoreItemsSuccess, or through showError in
        // fetchStoreItemsFailed.
        showBusy();
        presenter.fetchPurchaseInventory(Arrays.asList(Constants.IAB_TIER_1, Constants.IAB_TIER_2, Constants.IAB_TIER_3));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterForBroadcasts();
        // Unregistering matters because the app-wide LocalBroadcastManager would otherwise keep
        // this destroyed fragment and keep calling it.
        presenter.destroyIABHelper();
    }

    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        presenter.handleOnActivityResult(requestCode, resultCode, data);
    }

    private void registerForBroadcasts() {
        // One receiver is registered under two filters. The single unregisterReceiver call in
        // unregisterForBroadcasts removes both registrations, because it works per receiver
        // object.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(DrawStoryApp.getInstance().getApplicationContext());
        manager.registerReceiver(unityAdsBroadcastReceiver, new IntentFilter(UnityAdsManager.UNITY_ADS_READY_BROADCAST));
        manager.registerReceiver(unityAdsBroadcastReceiver, new IntentFilter(UnityAdsManager.UNITY_ADS_FINISH_BROADCAST));
    }

    private void unregisterForBroadcasts() {
        LocalBroadcastManager.getInstance(DrawStoryApp.getInstance().getApplicationContext()).unregisterReceiver(unityAdsBroadcastReceiver);
    }

    private void sendLocalBroadcast(String action) {
        LocalBroadcastManager.getInstance(DrawStoryApp.getInstance().getApplicationContext()).sendBroadcast(new Intent(action));
    }

    private void refreshStoreItems() {
        // With no current player the tier falls back to 0. Ad readiness is read fresh from
        // UnityAds on every call.
        int tier = Player.currentPlayer() != null ? Player.currentPlayer().getIap() : 0;
        adapter.setPlayerIAPTierAndAdsReady(tier, UnityAds.isReady(UnityAdsManager.PLACEMENT_ID_DAILY_COLORS));
    }

    private void showError() {
        // The busy indicator is cleared even when the activity is gone; only the error message
        // needs a live activity.
        hideBusy();
        // Results may arrive after the fragment has left its activity.
        if (activityIsValid()) {
            handleAPIError(getString(R.string.something_went_wrong));
        }
    }

    // ---- StoreAdapterListener ----//

    @Override
    public void storeItemSelected(SkuDetails skuDetails) {
        // The busy indicator stays until purchaseStoreItemSuccess or purchaseStoreItemError hides
        // it.
        showBusy();
        presenter.launchPurchaseFlow(getActivity(), skuDetails.getSku());
    }

    @Override
    public void watchAdToGetDailyColors() {
        // Readiness is checked again at tap time because it may have changed since the row was
        // drawn. When the ad isn't ready, the tap does nothing.
        if (UnityAds.isReady(UnityAdsManager.PLACEMENT_ID_DAILY_COLORS)) {
            UnityAds.show(getActivity(), UnityAdsManager.PLACEMENT_ID_DAILY_COLORS);
        }
    }

    // ---- IStoreView ----//

    @Override
    public void fetchStoreItemsSuccess(ArrayList<SkuDetails> items) {
        hideBusy();
        // The items are set first, so that the refresh applies the tier and ad readiness to the
        // new list.
        adapter.setStoreItems(items);
        refreshStoreItems();
    }

    @Override
    public void fetchStoreItemsFailed() {
        showError();
    }

    @Override
    public void purchaseStoreItemSuccess(String sku) {
        // Only clears the busy indicator; the tier change is handled in
        // purchasedValidatedAndConsumed.
        hideBusy();
    }

    @Override
    public void purchaseStoreItemError() {
        showError();
    }

    /**
     * The player's tier has changed, so the packs below it go and the palettes are told.
     */
    @Override
    public void purchasedValidatedAndConsumed() {
        refreshStoreItems();
        sendLocalBroadcast(Constants.COLOR_PACK_PURCHASED_BROADCAST);
    }

    @Override
    public void updateDailyColorsTimer(long millisLeft) {
        // Hours are not wrapped, so 25 hours shows as "25h". Example: 3,723,000 ms gives 1 h, 62 %
        // 60 = 2 min and 3723 % 60 = 3 s, shown as "01h 02m 03s". Locale.ENGLISH keeps the digits
        // ASCII.
        adapter.updateDailyColorsString(String.format(Locale.ENGLISH, "%02dh %02dm %02ds",
                TimeUnit.MILLISECONDS.toHours(millisLeft),
                TimeUnit.MILLISECONDS.toMinutes(millisLeft) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(millisLeft) % TimeUnit.MINUTES.toSeconds(1)));
    }
}
