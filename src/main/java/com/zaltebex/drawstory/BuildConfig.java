package com.zaltebex.drawstory;

// Build settings that an Android build would generate.
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.zaltebex.drawstory";
    public static final long FIREBASE_REMOTE_CONFIG_CACHE = 3600L;
}
