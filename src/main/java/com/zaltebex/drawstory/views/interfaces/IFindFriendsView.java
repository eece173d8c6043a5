/*
 * Friend search: a page of players with its paginator string, or a search error.
 */
package com.zaltebex.drawstory.views.interfaces;

import com.zaltebex.drawstory.model.entities.Player;

import java.util.List;

public interface IFindFriendsView extends ISocialView {

    void displayResults(List<Player> players, String paginator);

    void handleSearchError();
}
