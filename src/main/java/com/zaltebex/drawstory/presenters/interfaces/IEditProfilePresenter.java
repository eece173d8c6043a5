/*
 * Declares renaming a player and changing their about text.
 */
package com.zaltebex.drawstory.presenters.interfaces;

public interface IEditProfilePresenter {
    void editPlayer(long playerId, String name, String about);
}
