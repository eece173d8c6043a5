/*
 * Declares authentication by device ID and locale, plus two counter reads.
 */
package com.zaltebex.drawstory.presenters.interfaces;

public interface IAuthenticationPresenter {
    void authenticate(String deviceId, String locale);
    void getFTUECounter();
    void getProfilePicCounter();
}
