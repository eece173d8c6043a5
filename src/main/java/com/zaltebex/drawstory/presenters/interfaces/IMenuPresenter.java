/*
 * Declares loading a story or a completed story and two FTUE counters.
 */
package com.zaltebex.drawstory.presenters.interfaces;

public interface IMenuPresenter {
    void fetchStory(long storyId);

    void fetchCompletedStory(long storyId);

    void getFTUEFollowCount();

    void incFTUEFollowCount();

    void getFTUESocialCount();
    void incFTUESocialCount();
}
