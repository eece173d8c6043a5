// Stand-in for the Flurry analytics SDK's FlurryAgent: calls are accepted and written to the log; nothing is sent.
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    public static void logEvent(String eventId) {
        Log.d(TAG, "event " + eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.d(TAG, "event " + eventId + " " + parameters);
    }

    public static void setUserId(String userId) {
        Log.d(TAG, "user " + userId);
    }
}
