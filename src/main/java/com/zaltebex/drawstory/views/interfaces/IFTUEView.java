/*
 * Outcome callbacks for setting the player's name: one for success and one for failure.
 */
package com.zaltebex.drawstory.views.interfaces;

public interface IFTUEView {

    void setNameSuccess();

    void setNameFailed();
}
