/*
 * Base fragment that forwards error handling, busy indicators, toasts, alerts, profile navigation,
 * app restart and event logging to its hosting DrawStoryActivity. Every forwarder first checks
 * activityIsValid(), so a call made while the fragment is detached or hosted by another activity
 * type does nothing.
 */
package com.zaltebex.drawstory.views.fragments;

import android.support.v4.app.Fragment;

import com.zaltebex.drawstory.api.drawstory.BannedResponse;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.views.activities.DrawStoryActivity;
import com.zaltebex.drawstory.views.interfaces.IDataView;

import java.util.Map;

import okhttp3.ResponseBody;

public class DrawStoryFragment extends Fragment implements IDataView {
    public boolean activityIsValid() {
        // isAdded() is checked first, so a detached fragment returns false before its activity is
        // read or cast.
        return isAdded() && getActivity() != null && getActivity() instanceof DrawStoryActivity;
    }

    public boolean activityIsSafe() {
        // Safe as the hosting DrawStoryActivity judges itself: valid and not finishing.
        return activityIsValid() ? !getActivity().isFinishing() : false;
    }

    /**
     * Passes the operation id on so the activity can handle the failure of that specific call.
     */
    public void handleAPIError(String operationID) {
        if(activityIsValid()) {
            ((DrawStoryActivity)getActivity()).handleAPIError(operationID);
        }
    }

    @Override
    public boolean handleGenericError(int code, ResponseBody errorBody) {
        // Stays false when there is no valid activity, so the caller treats the error as
        // unhandled.
        boolean ret = false;

        if(activityIsValid()) {
            ret = ((DrawStoryActivity)getActivity()).handleGenericError(code, errorBody);
        }

        return ret;
    }

    @Override
    public void showBannedUntil(BannedResponse bannedResponse) {
        // The ban response is handed to the activity unchanged; with no valid activity nothing is
        // shown.
        if(activityIsValid()) {
            ((DrawStoryActivity)getActivity()).showBannedUntil(bannedResponse);
        }
    }

    public void showBusy() {
        if(activityIsValid()) {
            ((DrawStoryActivity)getActivity()).showBusy();
        }
    }

    public void hideBusy() {
        if(activityIsValid()) {
            ((DrawStoryActivity)getActivity()).hideBusy();
        }
    }

    public void toast(String string) {
        if(activityIsValid()) {
            ((DrawStoryActivity) getActivity()).toast(string);
        }
    }

    public void restartApp() {
        // Does nothing when the fragment has no valid activity, so the app is not restarted from a
        // detached fragment.
        if(activityIsValid()) {
            ((DrawStoryActivity) getActivity()).restartApp();
        }
    }

    public void startProfileActivity(Player player) {
        if(activityIsValid()) {
            ((DrawStoryActivity) getActivity()).startProfileActivity(player);
        }
    }

    public void showProfanityAlert() {
        if(activityIsValid()) {
            ((DrawStoryActivity) getActivity()).showProfanityAlert();
        }
    }

    public void logFirstTimeUserEvent(String key, Map<String, String> params) {
        if(activityIsValid()) {
            ((DrawStoryActivity) getActivity()).logFirstTimeUserEvent(key, params);
        }
    }

    public void showDrawStoryAlert(String title, CharSequence message, String tag, boolean cancelable) {
        if(activityIsValid()) {
            ((DrawStoryActivity) getActivity()).showDrawStoryAlert(title, message, tag, cancelable);
        }
    }

}
