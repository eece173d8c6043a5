/*
 * Declares the settings calls: linking Facebook or Play Games accounts, a settings counter, and a
 * ready signal from the view.
 */
package com.zaltebex.drawstory.presenters.interfaces;

import java.util.List;

public interface ISettingsPresenter {

    /**
     * forceAssociation is a boxed Boolean, so callers may pass null.
     */
    void associateFacebook(String userId, String token, String expiresAt, List<String> permissions, Boolean forceAssociation);

    void associatePlayGames(String userId);

    void getSettingsCount();

    void incSettingsCount();

    void viewReady();


}
