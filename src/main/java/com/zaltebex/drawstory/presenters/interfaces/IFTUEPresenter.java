/*
 * Declares the FTUE calls: named counters reported to a given view, and renaming a player.
 */
package com.zaltebex.drawstory.presenters.interfaces;

import com.zaltebex.drawstory.views.interfaces.ICounterView;

public interface IFTUEPresenter {
    void getCounter(String id, ICounterView view);

    void incCounter(String id, ICounterView view);

    void editPlayerName(long playerId, String name);

}
