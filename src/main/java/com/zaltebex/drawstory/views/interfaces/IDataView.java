package com.zaltebex.drawstory.views.interfaces;

import com.zaltebex.drawstory.api.drawstory.BannedResponse;

import okhttp3.ResponseBody;

/**
 * Error callbacks shared by the data-driven views.
 */
public interface IDataView {

    /**
     * The boolean result reports back to the caller whether the view dealt with the error.
     */
    boolean handleGenericError(int code, ResponseBody errorBody);

    void showBannedUntil(BannedResponse bannedResponse);
}
