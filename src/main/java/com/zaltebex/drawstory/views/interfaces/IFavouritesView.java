package com.zaltebex.drawstory.views.interfaces;

import com.zaltebex.drawstory.api.drawstory.GetFavouritesResponse;
import com.zaltebex.drawstory.model.archive.feed.FeedItem;
import com.zaltebex.drawstory.model.entities.Player;

import java.util.List;

/**
 * Favourites screen: the fetch delivers feed ids with pagination, addFavourites takes whole
 * FeedItem objects, and updatePlayers takes the related players.
 */
public interface IFavouritesView extends IDataView {

    void getFavouritesSuccess(List<Long> feedIds, GetFavouritesResponse.GetFavouritesResponsePagination pagination);

    void fetchFavouritesError();

    void addFavourites(List<FeedItem> feedItems);

    void updatePlayers(List<Player> players);
}
