/*
 * Eager singleton whose two logEvent methods pass an event name, and optionally string parameters,
 * straight to FlurryAgent.
 */
package com.zaltebex.drawstory.model.analytics;

import com.flurry.android.FlurryAgent;

import java.util.Map;

/**
 * Singleton that hands the app's analytics events on to Flurry.
 */
public class AnalyticsManager {

    private static AnalyticsManager ourInstance = new AnalyticsManager();

    public static AnalyticsManager getInstance() {
        return ourInstance;
    }

    /**
     * Private so getInstance is the only way in.
     */
    private AnalyticsManager() {
    }

    public void logEvent(String name) {
        FlurryAgent.logEvent(name);
    }

    public void logEvent(String name, Map<String, String> params) {
        FlurryAgent.logEvent(name, params);
    }
}
