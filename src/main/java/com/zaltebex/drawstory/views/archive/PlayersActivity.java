/*
 * Lists either the followers of a player or the players they follow, chosen by the mode and player
 * id in the launching intent, and pages further results in as the user scrolls. onCreate reads
 * both extras, sets the title and immediately requests the first page. Results arrive in
 * handleGetPlayersSuccess, which stores the paginator that the scroll listener compares against
 * the last one requested. Selecting a row opens that player's profile, and follow or unfollow
 * outcomes refresh the rows or show an error.
 */
package com.zaltebex.drawstory.views.archive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.model.prefs.SharedPrefsManager;
import com.zaltebex.drawstory.presenters.implementations.PlayersPresenter;
import com.zaltebex.drawstory.presenters.interfaces.IPlayersPresenter;
import com.zaltebex.drawstory.views.activities.DrawStoryActivity;
import com.zaltebex.drawstory.views.activities.ProfileActivity;
import com.zaltebex.drawstory.views.adapters.PlayersAdapter;
import com.zaltebex.drawstory.views.components.EndlessRecyclerViewScrollListener;
import com.zaltebex.drawstory.views.components.NavBar;
import com.zaltebex.drawstory.views.interfaces.IPlayersView;

import java.util.List;

public class PlayersActivity extends DrawStoryActivity implements IPlayersView, PlayersAdapter.PlayersAdapterListener {

    /**
     * Values expected under MODE_KEY; any other value, including the default 0 when the extra is
     * missing, leaves the title unset and fetches through fetchFriends.
     */
    public static int FOLLOWERS_MODE = 1;
    public static int FOLLOWING_MODE = 2;

    private int mode;
    private long playerId;

    private IPlayersPresenter presenter;
    private PlayersAdapter adapter;
    private String newPaginator;
    private String lastPaginator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_players);
        mode = getIntent().getIntExtra(Constants.MODE_KEY, 0);
        // A missing player id reads as 0.
        playerId = getIntent().getLongExtra(Constants.PLAYER_ID_KEY, 0);
        // The presenter must exist before initRecyclerView, because that method sends the first
        // request.
        initPresenter();
        initTitle();
        initRecyclerView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rows are rebound every time the activity resumes, including on return from a profile
        // opened by friendSelected.
        adapter.notifyDataSetChanged();
    }

    private void initTitle() {
        configBackButton();

        NavBar navBar = (NavBar) findViewById(R.id.nav_bar);
        if (navBar != null) {
            Context ctx = DrawStoryApp.getInstance().getApplicationContext();
            SharedPrefsManager sharedPrefsManager = new SharedPrefsManager();
            boolean isUserList = playerId == sharedPrefsManager.userID(ctx);

            if (mode == FOLLOWERS_MODE) {
                if (isUserList) {
                    navBar.setTitle(getString(R.string.people_who_follow_me));
                } else {
                    navBar.setTitle(getString(R.string.people_who_follow_them));
                }

            } else if (mode == FOLLOWING_MODE) {
                if (isUserList) {
                    navBar.setTitle(getString(R.string.people_i_follow));
                } else {
                    navBar.setTitle(getString(R.string.people_they_follow));
                }

            }
        }
    }

    private void initPresenter() {
        presenter = new PlayersPresenter(this);
    }

    private void initRecyclerView() {
        adapter = new PlayersAdapter(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        if (recyclerView != null) {
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    // After one request for newPaginator, lastPaginator equals it, so further
                    // scroll events do nothing until new results store a different paginator.
                    if (newPaginator != null && !newPaginator.equals(lastPaginator)) {
                        fetchPlayers(newPaginator, false);
                    }
                }
            });
        }

        // The first page is fetched with the busy indicator; later pages load without it.
        fetchPlayers(null, true);
    }

    private void fetchPlayers(String paginator, boolean showBusy) {
        if (showBusy) {
            showBusy();
        }

        // Recorded before the request so a scroll event during it does not repeat the same page.
        lastPaginator = paginator;
        if (mode == FOLLOWERS_MODE) {
            presenter.fetchFollowers(playerId, paginator, 100);
        } else if (mode == FOLLOWING_MODE) {
            presenter.fetchFollowing(playerId, paginator, 100);
        } else {
            // Any other mode calls fetchFriends, which receives neither the player id nor the
            // paginator.
            presenter.fetchFriends();
        }
    }

    @Override
    public void handleGetPlayersSuccess(List<Player> players, String paginator) {
        // A null paginator stops further page requests.
        newPaginator = paginator;
        hideBusy();
        adapter.updateFriends(players);
    }

    @Override
    public void handleGetPlayersFailed() {
        hideBusy();
        handleAPIError(getString(R.string.something_went_wrong));
    }

    @Override
    public void friendSelected(Player friend) {
        Intent intent = new Intent(this, ProfileActivity.class);
        // The id goes under PLAYER_ID_KEY, the same key this activity reads for its own player.
        intent.putExtra(Constants.PLAYER_ID_KEY, friend.getId());
        startActivity(intent);
    }

    @Override
    public void playerFollowSuccess() {
        hideBusy();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void playerFollowError() {
        hideBusy();
        handleAPIError(getString(R.string.something_went_wrong));
    }

    @Override
    public void playerUnfollowSuccess() {
        hideBusy();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void playerUnfollowError() {
        hideBusy();
        handleAPIError(getString(R.string.something_went_wrong));
    }
}
