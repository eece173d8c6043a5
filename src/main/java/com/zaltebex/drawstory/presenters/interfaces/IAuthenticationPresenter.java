package com.zaltebex.drawstory.presenters.interfaces;

public interface IAuthenticationPresenter {
    void authenticate(String code, String state);
    void getFTUECounter();
    void getProfilePicCounter();
}
