/*
 * Declares the guess screen's calls: the final phrase turn, passing, reporting, and FTUE counters.
 */
package com.zaltebex.drawstory.presenters.interfaces;

public interface IGuessDrawingPresenter {

    void takeFinalPhraseTurn(long storyId, int phraseTurn, String phrase);

    void passPendingStory(long storyId);

    void report(long storyId, int reason);


    void getFTUECounter(String id);
    void incFTUECounter(String id);
}
