/*
 * Recipient-choosing view: paired complete and failed callbacks for starting a story, a drawing
 * turn and a phrase turn, added to the player-list callbacks.
 */
package com.zaltebex.drawstory.views.interfaces;

public interface IChooseRecipientView extends IPlayersView {

    void handleStartStoryComplete();

    void handleStartStoryFailed();

    void handleDrawingTurnComplete();

    void handleDrawingTurnFailed();

    void handlePhraseTurnComplete();

    void handlePhraseTurnFailed();
}
