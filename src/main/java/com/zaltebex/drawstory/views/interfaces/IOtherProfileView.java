/*
 * Success and failure callbacks for a friend request and for a profile report.
 */
package com.zaltebex.drawstory.views.interfaces;

public interface IOtherProfileView {

    void friendRequestCompleted(int statusCode);

    void friendRequestFailed();

    void reportProfileSuccess();

    void reportProfileError();
}
