/*
 * Wraps Firebase Remote Config in one eagerly created instance that exposes three boolean feature
 * flags. The constructor installs local defaults, so the getters return those defaults until
 * activate() has fetched and applied remote values. After a successful fetch, activate() applies
 * the values and sends a local broadcast so listeners can re-read the flags. It also logs an
 * analytics event when the only-black test applies to the current player. Every key passes through
 * configKey, which keeps the default keys and the lookup keys the same.
 */
package com.zaltebex.drawstory.model.ab;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.zaltebex.drawstory.BuildConfig;
import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.analytics.AnalyticsManager;
import com.zaltebex.drawstory.model.entities.Player;

import java.util.HashMap;
import java.util.Map;

public class ABTestManager {

    /**
     * Built when the class is first loaded, so the Remote Config setup in the constructor runs
     * before any getter can be called.
     */
    private static ABTestManager ourInstance = new ABTestManager();

    private FirebaseRemoteConfig remoteConfig;

    public static ABTestManager getInstance() {
        return ourInstance;
    }

    private ABTestManager() {
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();

        remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setConfigSettings(configSettings);
        // Keys here must match the getters' keys exactly, or getBoolean falls back to false
        // instead of these defaults.
        remoteConfig.setDefaults(defaultValues());
    }

    public void activate() {
        // Fetches values from Firebase and activates them once the fetch succeeds
        remoteConfig
                .fetch(BuildConfig.FIREBASE_REMOTE_CONFIG_CACHE)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // On failure nothing is activated, so the getters keep returning the
                        // previously active values or the defaults.
                        if (task.isSuccessful()) {
                            // After config data is successfully fetched, it must be activated before newly fetched
                            // values are returned.
                            remoteConfig.activateFetched();

                            Context ctx = DrawStoryApp.getInstance().getApplicationContext();
                            LocalBroadcastManager.getInstance(ctx)
                                    .sendBroadcast(new Intent(Constants.FIREBASE_REMOTE_CONFIG_VALUES_ACTIVATED));

                            // Checked after activateFetched so the event reflects the newly
                            // fetched flag, not the old one.
                            if (onlyBlackEnabled()) {
                                AnalyticsManager.getInstance().logEvent("Player_Given_Only_Black");
                            }
                        } else {
                            Log.d("***", "error connecting to Firebase Remote Config");
                        }
                    }
                });

    }

    /**
     * For example, a core key "x" becomes "pro_x"; defaults and getters both use this, so they
     * always agree on the key.
     */
    private String configKey(String coreKey) {
        return "pro_" + coreKey;
    }

    private Map<String, Object> defaultValues() {
        Map<String, Object> defaults = new HashMap<>();
        defaults.put(configKey(Constants.AFTER_TURN_ADS), true);
        defaults.put(configKey(Constants.QUICK_TURN), false);
        defaults.put(configKey(Constants.ONLY_BLACK), false);

        return defaults;
    }

    public boolean afterTurnAdsEnabled() {
        return remoteConfig.getBoolean(configKey(Constants.AFTER_TURN_ADS));
    }

    public boolean quickTurnEnabled() {
        return remoteConfig.getBoolean(configKey(Constants.QUICK_TURN));
    }

    public boolean onlyBlackEnabled() {
        boolean playerShouldBeInTest;
        try {
            // The player is in the test only when getCd() is at least getFirebaseAbBlack(); a
            // NullPointerException while reading these counts as not in the test.
            playerShouldBeInTest = Player.currentPlayer().getCd() >= Player.currentPlayer().getFirebaseAbBlack();
        } catch (NullPointerException e) {
            playerShouldBeInTest = false;
            e.printStackTrace();
        }


        // Both the remote flag and the per-player condition must hold for only-black to be on.
        return remoteConfig.getBoolean(configKey(Constants.ONLY_BLACK)) && playerShouldBeInTest;
    }
}
