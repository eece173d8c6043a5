/*
 * Declares the drawing screen's calls: a status with a base64 image, passing a pending story, a
 * base64 profile image, reporting, and named counters.
 */
package com.zaltebex.drawstory.presenters.interfaces;

public interface ICreateDrawingPresenter {

    void sendStatusUpdate(String status, String base64);

    void passPendingStory(long storyId);

    void updateProfileImage(long playerId, String base64);

    void report(long storyId, int reason);

    void getCounter(String id);
    void incCounter(String id);
}
