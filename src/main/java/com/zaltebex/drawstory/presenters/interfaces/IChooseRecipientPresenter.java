/*
 * Declares the recipient step of a turn: a phrase or drawing turn at a story position, or a new
 * story, each with a boxed recipient that may be null.
 */
package com.zaltebex.drawstory.presenters.interfaces;

import com.zaltebex.drawstory.views.interfaces.ICounterView;

/**
 * Inherits the follow and friend list calls; counter calls name their own view.
 */
public interface IChooseRecipientPresenter extends IPlayersPresenter {

    void takePhraseTurn(long storyId, int position, String phrase, Long recipient);

    void takeDrawingTurn(long storyId, int position, String drawing, Long recipient);

    void startNewStory(String phrase, Long recipient);

    void getCounter(String id, ICounterView view);

    void incCounter(String id, ICounterView view);

}
