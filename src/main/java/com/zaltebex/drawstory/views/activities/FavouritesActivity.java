/*
 * Lists a player's favourite feed items in pages of 10, loading further pages as the user scrolls.
 * fetchFavorites asks FavouritesPresenter for a page, and the presenter reports the page count
 * through getFavouritesSuccess and the items through addFavourites, which appends them to the
 * FeedAdapter. Only the first request shows the busy dialog, and addFavourites or
 * fetchFavouritesError hide it. Tapping a player tag opens a profile and tapping a status opens
 * StatusActivity, while the story and quick-turn callbacks do nothing here.
 */
package com.zaltebex.drawstory.views.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.api.drawstory.GetFavouritesResponse;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.archive.feed.FeedItem;
import com.zaltebex.drawstory.model.entities.AbstractEntity;
import com.zaltebex.drawstory.model.entities.PendingStory;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.model.entities.Story;
import com.zaltebex.drawstory.presenters.implementations.FavouritesPresenter;
import com.zaltebex.drawstory.presenters.interfaces.IFavouritesPresenter;
import com.zaltebex.drawstory.views.adapters.FeedAdapter;
import com.zaltebex.drawstory.views.components.EndlessRecyclerViewScrollListener;
import com.zaltebex.drawstory.views.components.NavBar;
import com.zaltebex.drawstory.views.components.PlayerTag;
import com.zaltebex.drawstory.views.interfaces.IFavouritesView;

import java.util.ArrayList;
import java.util.List;

public class FavouritesActivity extends DrawStoryActivity
        implements IFavouritesView, FeedAdapter.FeedAdapterListener {

    // Presenter object
    private IFavouritesPresenter presenter;

    private FeedAdapter adapter;

    // Parameters
    private long playerId;

    // Data
    private int availablePages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourites);

        // Defaults to 0 when the launching intent has no PLAYER_ID_KEY extra.
        playerId = getIntent().getLongExtra(Constants.PLAYER_ID_KEY, 0);

        initPresenter();

        initNavBar();

        initRecyclerView();

    }

    private void initNavBar() {

        configBackButton();

        NavBar navBar = (NavBar) findViewById(R.id.nav_bar);
        navBar.setTitle(getString(R.string.favourites));

    }

    private void initPresenter() {
        presenter = new FavouritesPresenter(this);
    }

    private void initRecyclerView() {

        // Create a new adapter with data source and proper layout file
        adapter = new FeedAdapter(this);

        // Pass the adapter to the RecyclerView
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // Add the layout manager
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        // Fetch first set of favourites
        boolean showBusy = true;
        // The first page is requested before the RecyclerView is configured; its items go to the
        // adapter created above, which is attached just below.
        fetchFavorites(1, showBusy);

        // Configure and attach adapter
        if (recyclerView != null) {
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(adapter);

            // Set a scroll / motion listener
            recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {

                    // Example: when the listener reports page 1, nextPage is 2 and is fetched only
                    // if the server reported at least 2 pages; beyond the last page nothing is
                    // requested.
                    int nextPage = page + 1;
                    if (nextPage <= availablePages) {

                        // Fetch next set of favourites
                        boolean showBusy = false;
                        fetchFavorites(nextPage, showBusy);

                    }
                }
            });

        }

    }

    // FeedAdapterListener methods

    @Override
    public void playerTagSelected(PlayerTag tag) {
        startProfileActivity(tag.getPlayer());
    }

    @Override
    public void selectedQuickTurn() {
        // Not used for favourites
    }

    @Override
    public void selectedPendingStoryForDrawingTurn(PendingStory pendingStory) {
        // Not used for favourites
    }

    @Override
    public void selectedPendingStoryForGuessingTurn(PendingStory pendingStory) {
        // Not used for favourites
    }

    @Override
    public void selectedCompletedStory(Story completedStory) {
        // Not used for favourites
    }

    @Override
    public void selectedStatus(FeedItem feedItem) {
        startStatusActivity(feedItem.getId());
    }

    // IFavouritesView methods

    @Override
    public void getFavouritesSuccess(List<Long> feedIds, GetFavouritesResponse.GetFavouritesResponsePagination pagination) {

        // Cache number of pages for endless scroll requests
        availablePages = pagination.getPages();

    }

    @Override
    public void fetchFavouritesError() {

        hideBusy();

        // Hiding the busy dialog matters only for the first page, since later pages never show it.
        handleAPIError(getString(R.string.something_went_wrong));
    }

    @Override
    public void addFavourites(List<FeedItem> feedItems) {

        hideBusy();
        // Items are appended rather than replaced, so each page accumulates below the previous
        // ones.
        adapter.appendFeedItems(new ArrayList<AbstractEntity>(feedItems));
    }

    @Override
    public void updatePlayers(List<Player> players) {

        // Player data reaches the adapter separately from the feed items.
        adapter.updatePlayers(players);
    }

    // Wrapper methods

    private void fetchFavorites(int page, boolean showBusy) {

        // Show user we are doing some background activity
        if (showBusy) {
            showBusy();
        }

        // Send request to presenter
        int pageLimit = 10;
        // Pages start at 1, as in initRecyclerView, and each request asks for 10 items.
        presenter.fetchFavourites(playerId, page, pageLimit);

    }

}
