/*
 * Outcome callbacks for saving profile edits: one for success and one for error.
 */
package com.zaltebex.drawstory.views.interfaces;

public interface IEditProfileView {

    void onEditSuccess();

    void onEditError();
}
