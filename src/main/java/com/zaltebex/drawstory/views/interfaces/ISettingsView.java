/*
 * A counter view that also reports Facebook linking outcomes and shows the player ID and the
 * version text.
 */
package com.zaltebex.drawstory.views.interfaces;

public interface ISettingsView extends ICounterView {

    void facebookLinkSuccess(Boolean forceAssociation);

    void facebookLinkAlreadyExists();

    void facebookLinkFailed();

    void displayPlayerID(String playerID);

    void displayVersion(String version);
}
