/*
 * Declares fetching a player's favourites page by page and size.
 */
package com.zaltebex.drawstory.presenters.interfaces;

public interface IFavouritesPresenter {

    void fetchFavourites(long playerId, int page, int size);

}
