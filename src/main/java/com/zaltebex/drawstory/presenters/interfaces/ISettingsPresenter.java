package com.zaltebex.drawstory.presenters.interfaces;

import java.util.List;

public interface ISettingsPresenter {

    void associateFacebook(String token, String id, String email, List<String> permissions, Boolean import_friends);

    void associatePlayGames(String userId);

    void getSettingsCount();

    void incSettingsCount();

    void viewReady();


}
