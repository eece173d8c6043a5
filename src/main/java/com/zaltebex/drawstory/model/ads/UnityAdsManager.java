/*
 * Starts the Unity Ads SDK and turns each of its callbacks into an app-local broadcast, so screens
 * can react to ad events without holding the SDK listener. start() initializes the SDK with the
 * game id from resources and a new listener. Each callback builds an Intent with one of the action
 * constants below and the placement id, then sends it through dispatchLocalBroadcast. Receivers
 * must register with LocalBroadcastManager for these action strings and read the extras by the key
 * constants.
 */
package com.zaltebex.drawstory.model.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.R;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

public class UnityAdsManager {

    private static final boolean LOG = false;

    public void start(Activity activity) {
        UnityAdsListener listener = new UnityAdsListener();

        // With a null activity the SDK is never initialized, so no callbacks and no broadcasts
        // follow.
        if (activity != null) {
            String gameId = activity.getString(R.string.unity_ads_game_id);
            UnityAds.initialize(activity, gameId, listener);
        }
    }

    private class UnityAdsListener implements IUnityAdsExtendedListener {

        @Override
        public void onUnityAdsClick(String placementId) {
            Intent intent = new Intent(UNITY_ADS_CLICK_BROADCAST);
            intent.putExtra(UNITY_ADS_PLACEMENT_ID, placementId);
            dispatchLocalBroadcast(intent);
        }

        @Override
        public void onUnityAdsReady(String placementId) {
            Intent intent = new Intent(UNITY_ADS_READY_BROADCAST);
            intent.putExtra(UNITY_ADS_PLACEMENT_ID, placementId);
            dispatchLocalBroadcast(intent);
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            Intent intent = new Intent(UNITY_ADS_START_BROADCAST);
            intent.putExtra(UNITY_ADS_PLACEMENT_ID, placementId);
            dispatchLocalBroadcast(intent);
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            Intent intent = new Intent(UNITY_ADS_FINISH_BROADCAST);
            intent.putExtra(UNITY_ADS_PLACEMENT_ID, placementId);
            // True only for COMPLETED; any other finish state gives false.
            intent.putExtra(UNITY_ADS_FINISH_STATE_COMPLETE, finishState == UnityAds.FinishState.COMPLETED);
            dispatchLocalBroadcast(intent);
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String placementId) {
            // Only the placement id goes into the intent, so receivers cannot tell which error
            // occurred.
            Intent intent = new Intent(UNITY_ADS_ERROR_BROADCAST);
            intent.putExtra(UNITY_ADS_PLACEMENT_ID, placementId);
            dispatchLocalBroadcast(intent);
        }
    }

    private void dispatchLocalBroadcast(Intent intent) {
        // The application context is used so sending does not depend on any activity still being
        // alive.
        Context ctx = DrawStoryApp.getInstance().getApplicationContext();
        LocalBroadcastManager
                .getInstance(ctx)
                .sendBroadcast(intent);
    }

    // Placement IDs for the different ads
    public static final String PLACEMENT_ID_DAILY_COLORS = "dailyColours";
    /**
     * Placement ids passed to and reported back by the SDK; receivers compare
     * UNITY_ADS_PLACEMENT_ID against these.
     */
    public static final String PLACEMENT_ID_MORE_TURNS = "moreTurns";

    public static final String UNITY_ADS_ERROR_BROADCAST = "UnityAdsError";
    public static final String UNITY_ADS_CLICK_BROADCAST = "UnityAdsClick";
    public static final String UNITY_ADS_READY_BROADCAST = "UnityAdsReady";
    public static final String UNITY_ADS_START_BROADCAST = "UnityAdsStart";
    /**
     * Receivers must use this constant rather than retyping the action string, which differs from
     * the naming pattern of the others.
     */
    public static final String UNITY_ADS_FINISH_BROADCAST = "UnityAdsSFinish";

    /**
     * Extra key that every broadcast above carries.
     */
    public static final String UNITY_ADS_PLACEMENT_ID = "UnityAdsPlacementId";
    public static final String UNITY_ADS_FINISH_STATE_COMPLETE = "UnityAdsFinishStateComplete";
}
