/*
 * Tracks per-user counters, each an int kept in a SharedPreferences file named after the user id.
 * getCounter reads that file and, on 0, pulls a value from the older SharedPrefsManager store and
 * copies it across. multiCountersURL splits the fixed list of counter names into known and unknown
 * by calling getCounter, then builds a relative query for the unknown ones. setCounter asks the
 * server to increment a counter and stores the count it returns.
 */
package com.zaltebex.drawstory.model.counters;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.api.APIManager;
import com.zaltebex.drawstory.api.drawstory.GetCountersResponse;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.prefs.SharedPrefsManager;
import com.zaltebex.drawstory.views.interfaces.ICounterView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CountersManager {

    // User id
    private long userId;

    // Old FTUE Preferences
    private SharedPrefsManager oldPrefsManager;


    /**
     * Fixed list filled by the constructor; the known and unknown lists are rebuilt from it on
     * each multiCountersURL call.
     */
    private ArrayList<String> allCounters = new ArrayList<>();
    private ArrayList<String> knownCounters = new ArrayList<>();
    private ArrayList<String> unknownCounters = new ArrayList<>();


    /**
     * The user id picks which preferences file every read and write uses, and it never changes for
     * an instance.
     */
    public CountersManager(long userId) {

        this.userId = userId;

        // Old preferences, used as fallback for counter values
        oldPrefsManager = new SharedPrefsManager();

        // Counter list
        allCounters.add(Constants.FTUE_FIRST_DRAWING);
        allCounters.add(Constants.FTUE_FOLLOW);
        allCounters.add(Constants.FTUE_FIRST_PHRASE);
        allCounters.add(Constants.FTUE_FIRST_STORY);
        allCounters.add(Constants.FTUE_SOCIAL);
        allCounters.add(Constants.FTUE_PROFILE_PIC);
        allCounters.add(Constants.FTUE_TOPS);
        allCounters.add(Constants.FTUE_FIRST_SEND);
        allCounters.add(Constants.FTUE_SETTINGS);
        allCounters.add(Constants.FTUE);
        allCounters.add(Constants.FTUE_FIRST_TURN);
        allCounters.add(Constants.FTUE_PROFILE);
        allCounters.add(Constants.FTUE_SOCIAL_CONTROLS);
        allCounters.add(Constants.FTUE_STORY_8);
        allCounters.add(Constants.FTUE_STORY_9);
        allCounters.add(Constants.FTUE_STORY_LIKE);
        allCounters.add(Constants.FTUE_APP_REVIEW);
        allCounters.add(Constants.FTUE_REPORT);

    }

    /**
     * Builds the endpoint querying all counters with no known local value.
     *
     * @return the endpoint, or an empty string when every counter is known
     */
    public String multiCountersURL() {
        // Update counters lists
        knownCounters.clear();
        unknownCounters.clear();
        for (String name : allCounters) {
            // getCounter may also write to preferences, copying a value over from the older store.
            int count = getCounter(name);
            // Only positive values count as known, so a counter whose real value is 0 is always
            // requested again.
            if (count > 0) {
                knownCounters.add(name);
            } else {
                unknownCounters.add(name);
            }
        }

        // Build url
        String url = "";
        if (unknownCounters.size() > 0) {

            // Base url
            StringBuffer urlBuffer = new StringBuffer("counters/multi");

            // Query string
            for (int i = 0; i < unknownCounters.size(); i++) {
                String name = unknownCounters.get(i);
                // Example: unknown counters A and B give "counters/multi?name[]=A&name[]=B"; names
                // are inserted as they are, without URL encoding.
                String prefix = (i == 0) ? "?" : "&";
                String query = String.format("%sname[]=%s",prefix, name);
                urlBuffer.append(query);
            }
            url = urlBuffer.toString();
        }

        // Result
        return url;
    }

    public int getCounter(String name) {
        SharedPreferences prefs = userPreferences();
        int value = prefs.getInt(name, 0);
        // 0 covers both a missing key and a stored 0; the older store's value is then written back
        // even if it is 0, so each later read of 0 consults the older store again.
        if (value == 0) {
            Context appContext = DrawStoryApp.getInstance().getApplicationContext();
            value = oldPrefsManager.storedInt(appContext, name);
            // Update local value
            setLocalCounter(name, value);
        }
        return value;
    }

    public void setCounter(final String name, final ICounterView view) {
        // The server does the increment; the local value is replaced by the count it returns, not
        // increased locally.
        Call<GetCountersResponse> call = APIManager.getInstance().gameService().incCounter(name);
        call.enqueue(new Callback<GetCountersResponse>() {
            @Override
            public void onResponse(Call<GetCountersResponse> call, Response<GetCountersResponse> response) {
                if (response.code() == 200) {
                    GetCountersResponse res = response.body();
                    int value = res.getC();
                    // Local storage is updated only on status 200; the view is optional and may be
                    // null.
                    setLocalCounter(name, value);
                    if (view != null) {
                        view.incCounterSuccess(name, value);
                    }
                } else if (view != null) {
                    // Non-200 replies and transport failures both leave the local value unchanged.
                    view.incCounterError(name);
                }
            }

            @Override
            public void onFailure(Call<GetCountersResponse> call, Throwable t) {
                if (view != null) {
                    view.incCounterError(name);
                }
            }
        });
    }

    public void setLocalCounter(String name, int value) {
        // commit writes synchronously, so the new value is on disk before this method returns.
        userPreferences().edit()
                            .putInt(name, value)
                            .commit();
    }

    protected SharedPreferences userPreferences() {
        Context appContext = DrawStoryApp.getInstance().getApplicationContext();
        // Example: user 42 uses the preferences file "user-counters-42", so each user's counters
        // are kept apart.
        String userPrefsKey = String.format("user-counters-%d", userId);
        return appContext.getSharedPreferences(userPrefsKey, Context.MODE_PRIVATE);
    }

}
