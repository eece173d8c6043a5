/*
 * Turns an HTTP error body into a ban record, and a ban reason into its localized message from the
 * app's string resources.
 */
package com.zaltebex.drawstory.utils;

import android.content.Context;

import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.api.drawstory.BannedResponse;
import com.zaltebex.drawstory.constants.BannedReason;

import java.io.IOException;
import java.util.Date;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorUtils {

    // Bans
    public static BannedResponse bannedResponse(ResponseBody errorBody) {
        // Stays null unless the body parses as a JSON object with a bannedUntil field, so callers
        // get null for any other error body.
        BannedResponse bannedResponse = null;
        // Stays empty if the body cannot be read, which the JSON parse below then rejects.
        String string = "";
        try {
            // string() reads the whole body at once, and an OkHttp body can be read only once.
            string = errorBody.string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        JSONObject error = null;
        try {
            error = new JSONObject(string);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (error != null && error.has("bannedUntil")) {
                double timestamp = error.getDouble("bannedUntil");
                // bannedUntil is in seconds and may have a fraction, which is dropped before
                // scaling to milliseconds. For example, 1234.9 gives 1234000 ms.
                long longTimestamp = (long)timestamp;
                Date bannedUntil = new Date(longTimestamp * 1000);
                // optInt and optLong return 0 when the field is missing or not numeric.
                int reason = error.optInt("reason");
                long playerId = error.optLong("id");
                bannedResponse = new BannedResponse(reason, playerId, bannedUntil);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached on every path, including failed reads or parses, so the body is always closed
        // here.
        errorBody.close();
        return bannedResponse;
    }

    // Bans
    public static String stringForPlayerBannedReason(BannedReason reason) {
        String string;
        Context ctx = DrawStoryApp.getInstance().getApplicationContext();
        // Reasons not listed fall back to the generic message. A null reason makes the switch
        // throw NullPointerException.
        switch (reason) {
            case GENERIC:
                string = ctx.getString(R.string.banned_generic);
                break;
            case LANGUAGE:
                string = ctx.getString(R.string.banned_language);
                break;
            case PICTURES:
                string = ctx.getString(R.string.banned_pictures);
                break;
            case BULLYING:
                string = ctx.getString(R.string.banned_bullying);
                break;
            default:
                string = ctx.getString(R.string.banned_generic);
                break;
        }
        return string;
    }


}
