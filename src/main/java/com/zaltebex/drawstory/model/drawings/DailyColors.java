package com.zaltebex.drawstory.model.drawings;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltebex.drawstory.DrawStoryApp;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Per-user palette kept in preferences. While enabled, savedColors stays fixed even if the daily
 * colors change.
 */
public class DailyColors {

    // Preferences
    private static final String PREFS_KEY = "daily_colors_preferences";
    private static final String EXPIRY_KEY = "expiry_long_key";
    private static final String SAVED_COLORS_KEY = "saved_colors_key";

    // Daily colors info
    private long userId;
    private Date expiryDate;
    private int colorsDuration;
    private ArrayList<String> dailyColors;
    private ArrayList<String> savedColors;


    public DailyColors(long userId, ArrayList<String> dailyColors, int colorsDuration) {

        this.userId = userId;

        // Retrieve expiry of stored colors
        Long ms = sharedPreferences().getLong(EXPIRY_KEY, -1);
        // A stored -1 or 0 means no expiry, which leaves expiryDate null, so dailyColorsEnabled
        // returns false.
        if (ms > 0) {
            try {
                expiryDate = new Date(ms);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        // Set current daily colors
        this.dailyColors = dailyColors;

        // Stored saved colors
        String savedColorsString  = sharedPreferences().getString(SAVED_COLORS_KEY, null);
        // Saved colors from an earlier enable survive restarts. When none are stored, the current
        // daily colors are copied.
        if (savedColorsString != null) {
            Type type = new TypeToken<ArrayList<String>>(){}.getType();
            Gson gson = new Gson();
            savedColors = gson.fromJson(savedColorsString, type);
        }
        else {
            savedColors = new ArrayList<>(dailyColors);
        }

        // Store colors duration
        this.colorsDuration = colorsDuration;
    }

    /**
     * Expiry is now plus colorsDuration hours; for example, a duration of 24 at 10:00 expires at
     * 10:00 the next day.
     */
    public void enableDailyColors() {
        // Expiry date
        int hoursDuration = this.colorsDuration;
        Date currentDate = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentDate);
        cal.add(Calendar.HOUR, hoursDuration);
        expiryDate = cal.getTime();
        // apply() writes asynchronously; the in-memory expiryDate is already updated.
        sharedPreferences().edit().putLong(EXPIRY_KEY, expiryDate.getTime()).apply();

        // Save currently available colors for the whole period
        savedColors = new ArrayList<>(dailyColors);
        Gson gson = new Gson();
        String stringColors = gson.toJson(savedColors);
        sharedPreferences().edit().putString(SAVED_COLORS_KEY, stringColors).apply();
    }

    /**
     * Checks whether daily colors are enabled, by checking the current date against
     * the stored expiration date.
     *
     * @return {@code true} if the colors are enabled and not expired.
     */
    public boolean dailyColorsEnabled() {
        Date currentDate = new Date();
        // after is strict, so an expiry exactly equal to now counts as expired.
        return expiryDate != null && expiryDate.after(currentDate);
    }

    /**
     * @return The last set of daily colors.
     */
    public ArrayList<String> getDailyColors() {
        return dailyColors;
    }

    /**
     * @return The saved color to be used when daily are enabled, these are having the same
     * value of daily colors at the time they were enabled and identical for the whole time
     * they are enabled.
     */
    public ArrayList<String> getSavedColors() {
        return savedColors;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    protected SharedPreferences sharedPreferences() {
        Context appContext = DrawStoryApp.getInstance().getApplicationContext();
        // One file per user, for example "daily_colors_preferences-42". Locale.ENGLISH keeps the
        // digits ASCII whatever the device locale.
        String name = String.format(Locale.ENGLISH, "%s-%d", PREFS_KEY, userId);
        return appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private void clearSharedPreferences() {
        sharedPreferences().edit().clear().apply();
    }

}
