/*
 * Reads and writes one private SharedPreferences file, userPrefs. It holds the user id and
 * creation date, server-supplied settings such as cache lifetimes, the autopass threshold and the
 * images base URL, onboarding counters, a token, and per-user first-time flags. Getters fall back
 * to a default when a key is absent: 0, an empty string, true, or a value the caller passes. Every
 * setter except storeBoolean saves with commit, which writes to disk before returning. Generic
 * typed accessors let callers use their own keys in the same file.
 */
package com.zaltebex.drawstory.model.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltebex.drawstory.DrawStoryApp;

public class SharedPrefsManager {
    private static final String SERVER_VERSION = "serverVersion";
    private static final String CACHE_TTL = "cacheTtl";
    private static final String TOP_GALLERY_CACHE_TTL = "topGalleryTtl";
    private static final String USER_CREATED_DATE = "userCreatedDate";
    private static final String BASE_URL = "baseURL";
    private static final String NOTIFICATION_ID = "notificationId";
    private static final String FTUE_FIRST_TURN_COUNT = "ftueFirstTurnCount";
    private static final String FTUE_FOLLOW_COUNT = "ftueFollowCount";
    private static final String AUTOPASS_THRESHOLD = "autopassThreshold";
    private static final String AD_FREE_TIME = "adFreeTime";
    private static final String TOKEN_KEY = "tokenKey";

    /**
     * Name of the single preferences file that every accessor reaches through userPreferences.
     */
    private static final String USER_PREFS = "userPrefs";
    private static final String USER_ID = "userID";

    /**
     * Used as the suffix of the per-user key built in storeIsFirstTimeUser, not as a key by
     * itself.
     */
    public static final String IS_FIRST_TIME_USER = "IS_FIRST_TIME_USER";

    public static final String START_GAME_SINCE_KEY = "startGameSinceKey";
    public static final String GALLERY_CACHED_TIME_KEY = "galleryCachedTimeKey";

    /**
     * Gives the application context from the DrawStoryApp singleton, while the other methods use
     * whatever Context the caller passes.
     */
    public Context ctx(){return DrawStoryApp.getInstance().getApplicationContext(); }

    public void storeUserID(Context ctx, long id) {
        userPreferences(ctx).edit().putLong(USER_ID, id).commit();
    }
    public void storeUserCreatedDate(Context ctx, String cd){
        userPreferences(ctx).edit().putString(USER_CREATED_DATE, cd).commit();
    }
    public void clearUserID(Context ctx) {
        userPreferences(ctx).edit().remove(USER_ID).commit();
    }
    /**
     * Returns 0 when no id is stored, for example after clearUserID.
     */
    public long userID(Context ctx) {
        return userPreferences(ctx).getLong(USER_ID, 0);
    }
    /**
     * Empty string when no creation date has been stored.
     */
    public String userCreatedDate(Context ctx){ return userPreferences(ctx).getString(USER_CREATED_DATE, ""); }

    public void storeImagesBaseURLFromConf(Context ctx, String baseURL) {
        userPreferences(ctx).edit().putString(BASE_URL, baseURL).commit();
    }
    public String imagesBaseURLFromConf(Context ctx) {
        return userPreferences(ctx).getString(BASE_URL, "");
    }
    public void storeServerVersion(Context ctx, int serverVersion) {
        userPreferences(ctx).edit().putInt(SERVER_VERSION, serverVersion).commit();
    }
    public void storeCacheTtl(Context ctx, int cacheTtl) {
        userPreferences(ctx).edit().putInt(CACHE_TTL, cacheTtl).commit();
    }
    public void storeGalleryCacheTtl(Context ctx, int cacheTtl) {
        userPreferences(ctx).edit().putInt(TOP_GALLERY_CACHE_TTL, cacheTtl).commit();
    }
    public void storeAutoPassThreshold(Context ctx, int autopassThreshold) {
        userPreferences(ctx).edit().putInt(AUTOPASS_THRESHOLD, autopassThreshold).commit();
    }
    public void storeFTUEFirstTurnCounter(Context ctx, int ftueTurnCount){
        userPreferences(ctx).edit().putInt(FTUE_FIRST_TURN_COUNT, ftueTurnCount).commit();
    }
    public void storeFTUEFollowCounter(Context ctx, int ftueFollowCount){
        userPreferences(ctx).edit().putInt(FTUE_FOLLOW_COUNT, ftueFollowCount).commit();
    }
    /**
     * Private, so the counter changes only through nextNotificationId.
     */
    private void storeNotificationId(Context ctx, int id){
        userPreferences(ctx).edit().putInt(NOTIFICATION_ID, id).commit();
    }

    public void storeInitialAdFreeTime(Context ctx, int adFreeTime){
        userPreferences(ctx).edit().putInt(AD_FREE_TIME, adFreeTime).commit();
    }

    public void storeTokenKey(Context ctx, String tokenKey){
        userPreferences(ctx).edit().putString(TOKEN_KEY, tokenKey).commit();
    }
    /**
     * The key embeds the user id, so each user keeps a separate flag: userId 42 gives
     * "user-42-IS_FIRST_TIME_USER".
     */
    public void storeIsFirstTimeUser(Context ctx, long userId, boolean isFirstTimeUser){
        String key = String.format("user-%d-%s", userId, IS_FIRST_TIME_USER);
        userPreferences(ctx).edit().putBoolean(key, isFirstTimeUser).commit();
    }

    /**
     * Defaults to true, so a user with no stored flag counts as first-time.
     */
    public boolean storedIsFirstTimeUser(Context ctx, long userId){
        String key = String.format("user-%d-%s", userId, IS_FIRST_TIME_USER);
        return userPreferences(ctx).getBoolean(key, true);
    }


    /**
     * Reads the counter, adds one, stores and returns the result. With nothing stored, the first
     * call returns 1 and the next returns 2. Past Integer.MAX_VALUE the int addition wraps to a
     * negative id.
     */
    public int nextNotificationId(Context ctx){
        int notID = userPreferences(ctx).getInt(NOTIFICATION_ID, 0);
        int nextNotificationId = notID + 1;
        storeNotificationId(ctx, nextNotificationId);
        return nextNotificationId;
    }

    public int autopassThreshold(Context ctx){
        return userPreferences(ctx).getInt(AUTOPASS_THRESHOLD, 0);
    }
    public int cacheTTL(Context ctx){
        return userPreferences(ctx).getInt(CACHE_TTL, 0);
    }
    /**
     * Each of these three getters returns 0 when its key has never been stored.
     */
    public int galleryCacheTTL(Context ctx) { return userPreferences(ctx).getInt(TOP_GALLERY_CACHE_TTL, 0); }
    public int ftueFirstTurnCount(Context ctx) { return userPreferences(ctx).getInt(FTUE_FIRST_TURN_COUNT, 0); }
    public int ftueFollowCount(Context ctx) { return userPreferences(ctx).getInt(FTUE_FOLLOW_COUNT, 0); }
    public int initialAdFreeTime(Context ctx){
        return userPreferences(ctx).getInt(AD_FREE_TIME, 0);
    }
    /**
     * Every accessor goes through this method, looking the file up by name on each call; because
     * it is protected, a subclass can override it to supply other preferences.
     */
    protected SharedPreferences userPreferences(Context ctx) {
        return ctx.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
    }
    public String tokenKey(Context ctx){ return userPreferences(ctx).getString(TOKEN_KEY, "");  }

    /**
     * Defaults to 0, unlike storedLong, which takes the caller's default.
     */
    public int storedInt(Context ctx, String key){
        return userPreferences(ctx).getInt(key, 0);
    }
    public void storeInt(Context ctx, String key, int value){
        userPreferences(ctx).edit().putInt(key, value).commit();
    }

    /**
     * Returns an empty string for a missing key.
     */
    public String storedString(Context ctx, String key){
        return userPreferences(ctx).getString(key, "");
    }
    public void storeString(Context ctx, String key, String value){
        userPreferences(ctx).edit().putString(key, value).commit();
    }

    public long storedLong(Context ctx, String key, long def){
        return userPreferences(ctx).getLong(key, def);
    }
    public void storeLong(Context ctx, String key, long value){
        userPreferences(ctx).edit().putLong(key, value).commit();
    }

    public void storeBoolean(Context ctx, String key, boolean value){
        // Unlike the other setters, apply updates memory at once and writes to disk in the
        // background without reporting whether the write succeeded.
        userPreferences(ctx).edit().putBoolean(key, value).apply();
    }
    /**
     * Returns the caller's def when the key is absent.
     */
    public boolean storedBoolean(Context ctx, String key, boolean def){
        return userPreferences(ctx).getBoolean(key, def);
    }
    
}
