/*
 * Adds a page of players with its paginator string, or a failure, to ISocialView's follow
 * callbacks.
 */
package com.zaltebex.drawstory.views.interfaces;

import com.zaltebex.drawstory.model.entities.Player;

import java.util.List;

public interface IPlayersView extends ISocialView {

    void handleGetPlayersSuccess(List<Player> players, String paginator);

    void handleGetPlayersFailed();
}
