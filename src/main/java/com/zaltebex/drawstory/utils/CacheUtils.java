package com.zaltebex.drawstory.utils;

import android.content.Context;
import android.os.Environment;

import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.model.prefs.SharedPrefsManager;

import java.io.File;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class CacheUtils {

    /**
     * True while fewer than cacheTTL seconds have passed since dateTime, given in epoch
     * milliseconds. Both times are truncated to whole seconds, a TTL of 0 makes every entry stale,
     * and a future dateTime always counts as valid.
     */
    public static boolean isValidTTL(long dateTime) {
        SharedPrefsManager sharedPrefsManager = new SharedPrefsManager();
        int secondsTTL = sharedPrefsManager.cacheTTL(DrawStoryApp.getInstance().getApplicationContext());
        long secondsDate = TimeUnit.MILLISECONDS.toSeconds(dateTime);
        long secondsNow = TimeUnit.MILLISECONDS.toSeconds(new Date().getTime());
        return (secondsNow - secondsDate) < secondsTTL;
    }

    public static boolean galleryTtlIsValid(long dateTime) {
        SharedPrefsManager sharedPrefsManager = new SharedPrefsManager();
        int secondsTTL = sharedPrefsManager.galleryCacheTTL(DrawStoryApp.getInstance().getApplicationContext());
        // Zero is read as unset and replaced with 1200 seconds, twenty minutes.
        if (secondsTTL == 0) secondsTTL = 1200;
        long secondsDate = TimeUnit.MILLISECONDS.toSeconds(dateTime);
        long secondsNow = TimeUnit.MILLISECONDS.toSeconds(new Date().getTime());
        return (secondsNow - secondsDate) < secondsTTL;
    }

    public static File getDiskCacheDir(Context context, String uniqueName) {

        String cachePath;

        // Check if media is mounted or storage is builtin, if so, try and use external cache dir
        // otherwise use internal cache dir

        String state = Environment.getExternalStorageState();
        boolean isRemovable = Environment.isExternalStorageRemovable();
        String extCachePath = "";
        if (context.getExternalCacheDir() != null) extCachePath = context.getExternalCacheDir().getPath();
        String intCachePath = context.getCacheDir().getPath();

        // The external directory wins whenever storage is mounted or built in, unless the context
        // reports no external cache dir; the internal one is used then.
        if ((Environment.MEDIA_MOUNTED.equals(state) || !isRemovable) && !extCachePath.isEmpty()) {
            cachePath = extCachePath;
        } else {
            cachePath = intCachePath;
        }

        return new File(cachePath + File.separator + uniqueName);

    }

    public static String transformUrlForDiskCacheKey(String url) {
        // Keys are the MD5 of the URL, not the URL itself, so equal URLs always map to the same
        // entry.
        return StringUtils.md5(url);
    }

}
