/*
 * Searches for players by a typed query and lists them in a recycler view, fetching further pages
 * as the user scrolls. The search field's done action starts a fresh search for queries longer
 * than two characters. findFriends records the paginator it requested and passes the lowercased
 * query to the presenter, which answers through displayResults or handleSearchError.
 * displayResults stores the returned paginator, and the scroll listener requests that page only
 * when it differs from the last one requested. Follow and unfollow outcomes only hide the busy
 * indicator and then refresh the rows or show an error.
 */
package com.zaltebex.drawstory.views.archive;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.presenters.implementations.FindFriendsPresenter;
import com.zaltebex.drawstory.presenters.interfaces.IFindFriendsPresenter;
import com.zaltebex.drawstory.views.activities.DrawStoryActivity;
import com.zaltebex.drawstory.views.adapters.PlayersAdapter;
import com.zaltebex.drawstory.views.components.EndlessRecyclerViewScrollListener;
import com.zaltebex.drawstory.views.components.TextInput;
import com.zaltebex.drawstory.views.interfaces.IFindFriendsView;

import java.util.List;

public class FindFriendsActivity extends DrawStoryActivity implements IFindFriendsView, PlayersAdapter.PlayersAdapterListener {
    private IFindFriendsPresenter presenter;
    private PlayersAdapter adapter;
    /**
     * Paginator returned with the latest results, used to request the following page; while it is
     * null, scrolling requests nothing.
     */
    private String newPaginator;
    /**
     * Paginator sent with the most recent request (null for a first page), compared with
     * newPaginator so the same page is not requested twice.
     */
    private String lastPaginator;

    /**
     * Current search text, reused for every further page of the same search; reset to null when
     * the field stays empty.
     */
    private String query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_friends);

        configBackButton();
        initPresenter();
        // Must run before configTextInput has any effect, because the text listeners call adapter,
        // which is created here.
        initRecyclerView();
        configTextInput();
    }

    private void initPresenter() {
        presenter = new FindFriendsPresenter(this);
    }

    private void initRecyclerView() {
        lastPaginator = null;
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
                    // scroll events do nothing until displayResults stores a different paginator.
                    if (newPaginator != null && !newPaginator.equals(lastPaginator)) {
                        findFriends(query, newPaginator);
                    }
                }
            });
        }
    }

    private void configTextInput() {
        TextInput textInput = (TextInput) findViewById(R.id.text_input);
        if (textInput != null) {
            textInput.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean consumedAction = false;
                    // Only the done action is handled; any other action returns false and keeps
                    // the editor's default behaviour.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        String queryString = v.getText().toString();
                        // At least three characters are needed: "ab" only shows a hint and
                        // consumes the action, while "abc" searches and returns false, leaving the
                        // default done handling to the editor.
                        if (queryString.length() > 2) {
                            // Old results are removed before the first page of the new query is
                            // requested.
                            adapter.clearFriends();
                            showBusy();
                            query = queryString;
                            // A null paginator asks for the first page.
                            findFriends(query, null);
                        } else {
                            toast(getString(R.string.search_requires_min));
                            consumedAction = true;
                        }
                    }
                    return consumedAction;
                }
            });

            textInput.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() == 0) {
                        // The clear runs 300 ms after the field becomes empty, and only if it is
                        // still empty then, so a search typed within that time keeps its results.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (textInput.getEditText().length() == 0) {
                                    adapter.clearFriends();
                                    query = null;
                                }
                            }
                        }, 300);
                    }
                }
            });

        }

    }

    private void findFriends(String query, String paginator) {
        int num = 100;
        // Recorded before the request so a scroll event arriving while it is pending sees the page
        // as already requested.
        lastPaginator = paginator;
        // The query is lowercased first, so "Anna" and "anna" send the same text.
        presenter.search(query.toLowerCase(), num, paginator);
    }


    @Override
    public void displayResults(List<Player> friends, String paginator) {
        // Storing the paginator enables the next scroll fetch; a null value ends paging for this
        // query.
        newPaginator = paginator;
        hideBusy();
        adapter.updateFriends(friends);
    }

    @Override
    public void handleSearchError() {
        hideBusy();
        handleAPIError(getString(R.string.something_went_wrong));
    }

    @Override
    public void friendSelected(Player friend) {
        startProfileActivity(friend);
    }

    @Override
    public void playerFollowSuccess() {
        hideBusy();
        // Rows are redrawn so the changed follow state can appear.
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
