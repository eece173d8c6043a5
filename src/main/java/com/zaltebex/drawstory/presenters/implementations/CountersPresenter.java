/*
 * Reads or sets a named counter on the current player's counters manager and reports to the given
 * view. With no current player or no manager it calls the matching error method, and a null view
 * is never called.
 */
package com.zaltebex.drawstory.presenters.implementations;

import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.views.interfaces.ICounterView;

public class CountersPresenter {

    public void getCounter(String counter, ICounterView view) {
        Player currentPlayer = Player.currentPlayer();
        if (currentPlayer != null && currentPlayer.getCountersManager() != null) {
            int counterValue = currentPlayer.getCountersManager().getCounter(counter);
            if (view != null) {
                view.getCounterSuccess(counter, counterValue);
            }
        } else {
            if (view != null) {
                view.getCounterError(counter);
            }
        }
    }

    public void incrementCounter(String counter, ICounterView view) {
        Player currentPlayer = Player.currentPlayer();
        if (currentPlayer != null && currentPlayer.getCountersManager() != null) {
            // No success call is made here, because the view is handed to setCounter instead.
            currentPlayer.getCountersManager().setCounter(counter, view);
        } else {
            if (view != null) {
                view.incCounterError(counter);
            }
        }
    }
}
