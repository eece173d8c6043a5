/*
 * Shows the main feed tab: pending stories the player can take a turn on, followed by completed
 * stories and statuses, in one RecyclerView backed by FeedAdapter. SocialFeedPresenter loads the
 * data and reports it back through the IFeedView callbacks. When the activity is created, the
 * fragment wires the list, endless scrolling, the child more-turns panel and local broadcasts,
 * then loads pending stories and the cached feed. The cached feed is shown first and then
 * refreshed from its cached-since point. Endless scrolling requests older pages keyed by the
 * oldest date in the adapter. Broadcasts about ads, reported stories and remote config toggle the
 * more-turns panel or remove entries, and taps build intents for the drawing, guessing,
 * completed-story and status screens.
 */
package com.zaltebex.drawstory.views.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.ab.ABTestManager;
import com.zaltebex.drawstory.model.ads.UnityAdsManager;
import com.zaltebex.drawstory.model.analytics.AnalyticsManager;
import com.zaltebex.drawstory.model.archive.feed.FeedItem;
import com.zaltebex.drawstory.model.entities.AbstractEntity;
import com.zaltebex.drawstory.model.entities.FeedCache;
import com.zaltebex.drawstory.model.entities.PendingStory;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.model.entities.Story;
import com.zaltebex.drawstory.model.entities.StoryTurn;
import com.zaltebex.drawstory.model.prefs.SharedPrefsManager;
import com.zaltebex.drawstory.presenters.implementations.SocialFeedPresenter;
import com.zaltebex.drawstory.presenters.interfaces.IFeedPresenter;
import com.zaltebex.drawstory.utils.DrawStoryUtils;
import com.zaltebex.drawstory.views.activities.CompletedStoryActivity;
import com.zaltebex.drawstory.views.activities.CreateDrawingActivity;
import com.zaltebex.drawstory.views.activities.GuessDrawingActivity;
import com.zaltebex.drawstory.views.activities.StatusActivity;
import com.zaltebex.drawstory.views.adapters.FeedAdapter;
import com.zaltebex.drawstory.views.components.EndlessRecyclerViewScrollListener;
import com.zaltebex.drawstory.views.components.PlayerTag;
import com.zaltebex.drawstory.views.interfaces.IFeedView;
import com.unity3d.ads.UnityAds;

import java.util.List;

public class FeedFragment extends DrawStoryFragment implements IFeedView, FeedAdapter.FeedAdapterListener,
        SwipeRefreshLayout.OnRefreshListener, MoreTurnsFragment.MoreTurnsFragmentListener{

    /**
     * Created when the fragment is constructed, with this fragment as the view that receives every
     * callback.
     */
    private IFeedPresenter presenter = new SocialFeedPresenter(this);

    private FeedAdapter feedAdapter;

    /**
     * Cursor for the next older page: the oldest feed date in the adapter, updated after each
     * append.
     */
    private String newPaginator;
    /**
     * The cursor most recently requested, so endless scrolling does not ask for the same page
     * twice.
     */
    private String lastPaginator;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private MoreTurnsFragment moreTurnsFragment;

    public static FeedFragment newInstance() {
        return new FeedFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed, container, false);
        refreshLayout = view.findViewById(R.id.swipe_refresh);
        recyclerView = view.findViewById(R.id.recycler_view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.d("***", "created feed fragment");

        refreshLayout.setOnRefreshListener(this);

        linearLayoutManager = new LinearLayoutManager(getActivity());
        feedAdapter = new FeedAdapter(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(feedAdapter);
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Example: after a page loads, newPaginator becomes date D; fetchSocialFeed(D)
                // sets lastPaginator to D, and later scroll events are skipped until an appended
                // page moves newPaginator to an older date.
                if (newPaginator != null && !newPaginator.equals(lastPaginator)) {
                    fetchSocialFeed(newPaginator);
                }
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
            }
        });

        // The panel is declared in this fragment's layout, and setting its listener routes its
        // callbacks back here.
        moreTurnsFragment = (MoreTurnsFragment) this.getChildFragmentManager().findFragmentById(R.id.more_turns_fragment);
        moreTurnsFragment.listener = this;

        // Receivers are registered here and removed in onDestroyView, so each view lifetime has
        // one registration.
        registerForBroadcasts();

        // Cleared by hideBusy in the pending-story, feed and failure callbacks.
        showBusy();

        fetchPendingStories();

        fetchCachedFeed();

        // Applies the current A/B flag now; the remote-config receiver applies it again when new
        // values are activated.
        checkQuickTurnEnabled();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebinds every row each time the fragment resumes.
        feedAdapter.notifyDataSetChanged();
    }

    @Override
    public void setUserVisibleHint(boolean visible)
    {
        super.setUserVisibleHint(visible);
        // Logs only when the tab becomes visible, not when it is hidden.
        if (visible) { // If we are becoming visible, then...
            AnalyticsManager.getInstance().logEvent("feed_tab_viewed");
        }
    }

    /**
     * Called by the host; requestCode is ignored, and only the status-created and avatar-updated
     * result codes refresh the feed.
     */
    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Constants.CREATE_STATUS_RESULT_CODE ||
                resultCode == Constants.UPDATE_AVATAR_RESULT_CODE) {
            refreshFeed();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onActivityCreated registers again when the view is rebuilt
        unregisterForBroadcasts();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterForBroadcasts();
    }

    private BroadcastReceiver abTestManagerBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkQuickTurnEnabled();
        }
    };

    private BroadcastReceiver unityAdsBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String placementId = intent.getStringExtra(UnityAdsManager.UNITY_ADS_PLACEMENT_ID);

            // This receiver is registered for both the ready and the finish actions, and it only
            // acts on the more-turns placement.
            if (intent.getAction().equals(UnityAdsManager.UNITY_ADS_READY_BROADCAST) &&
                    placementId != null && placementId.equals(UnityAdsManager.PLACEMENT_ID_MORE_TURNS)) {
                toggleMoreTurnsVisibility();
            } else if (intent.getAction().equals(UnityAdsManager.UNITY_ADS_FINISH_BROADCAST) &&
                    placementId != null && placementId.equals(UnityAdsManager.PLACEMENT_ID_MORE_TURNS)) {

                // The reward fetch runs only when the ad finished as complete; a missing extra
                // counts as not complete.
                Boolean adFinished = intent.getBooleanExtra(UnityAdsManager.UNITY_ADS_FINISH_STATE_COMPLETE, false);
                if (adFinished) {
                    AnalyticsManager.getInstance().logEvent("Complete_More_Turns_Ad");
                    showBusy();
                    presenter.fetchRewardedPendingStories();
                }
            }
        }
    };

    private BroadcastReceiver storyReportingBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Constants.PENDING_STORY_REPORTED_BROADCAST)) {

                // A missing ID reads as 0. The story is removed from both the presenter and the
                // adapter so that stored data and the visible list stay in step.
                Long storyId = intent.getLongExtra(Constants.STORY_ID_KEY, 0);
                presenter.removePendingStory(storyId);
                feedAdapter.removePendingStory(storyId);

            } else if (intent.getAction().equals(Constants.COMPLETED_STORY_REPORTED_BROADCAST)) {

                Long storyId = intent.getLongExtra(Constants.STORY_ID_KEY, 0);
                presenter.removeFeedItem(storyId);
                feedAdapter.removeAbstractEntity(storyId);
            }
        }
    };

    private void registerForBroadcasts() {

        if (getActivity() != null) {

            // Each receiver gets one filter per action; unregisterReceiver removes a receiver from
            // all its filters, so three unregister calls undo these five registrations.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(unityAdsBroadcastReceiver, new IntentFilter(
                    UnityAdsManager.UNITY_ADS_READY_BROADCAST));

            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(unityAdsBroadcastReceiver, new IntentFilter(
                    UnityAdsManager.UNITY_ADS_FINISH_BROADCAST));

            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(storyReportingBroadcastReceiver, new IntentFilter(
                    Constants.PENDING_STORY_REPORTED_BROADCAST));

            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(storyReportingBroadcastReceiver, new IntentFilter(
                    Constants.COMPLETED_STORY_REPORTED_BROADCAST));

            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(abTestManagerBroadcastReceiver, new IntentFilter(
                    Constants.FIREBASE_REMOTE_CONFIG_VALUES_ACTIVATED));
        }
    }

    private void unregisterForBroadcasts() {

        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(unityAdsBroadcastReceiver);

            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(storyReportingBroadcastReceiver);

            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(abTestManagerBroadcastReceiver);
        }
    }

    private void checkQuickTurnEnabled() {
        feedAdapter.setQuickTurnEnabled(ABTestManager.getInstance().quickTurnEnabled());
    }

    @Override
    public void selectedQuickTurn() {

        AnalyticsManager.getInstance().logEvent("Quick_Turn_Selected");

        showBusy();

        presenter.fetchQuickTurn();


    }

    @Override
    public void fetchQuickTurnSuccess(PendingStory pendingStory) {

        hideBusy();

        // Example: a previous turn with sequence number 2 is even, so a guessing turn opens;
        // sequence number 3 is odd, so a drawing turn opens.
        int turnNumber = pendingStory.getPreviousTurn().getSequenceNumber();

        if ((turnNumber % 2) == 0) {

            launchGuessingQuickTurn(pendingStory);

        } else {

            launchDrawingQuickTurn(pendingStory);
        }
    }


    @Override
    public void fetchQuickTurnError(Throwable t) {
        hideBusy();
    }

    @Override
    public void onRefresh() {

        // A pull-to-refresh reloads both pending stories and the feed.
        refreshPendingStories();

        refreshFeed();
   }

    public void stopRefreshing() {
        if (refreshLayout != null) {

            // The spinner is cleared only if it is running, so this is harmless to call from any
            // callback.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void showAd() {
        // If the placement is not ready, the tap does nothing and logs nothing.
        if (UnityAds.isReady(UnityAdsManager.PLACEMENT_ID_MORE_TURNS)) {
            AnalyticsManager.getInstance().logEvent("Tap_More_Turns_Ad");
            UnityAds.show(this.getActivity(), UnityAdsManager.PLACEMENT_ID_MORE_TURNS);
        }
    }

    private void toggleMoreTurnsVisibility() {

        // With quick turn enabled, the panel is always hidden. Otherwise it changes only when the
        // ad is ready, the panel exists and the pending list is non-null: it is shown for zero
        // pending stories and hidden otherwise.
        if (ABTestManager.getInstance().quickTurnEnabled()) {

            moreTurnsFragment.hideAnimated(false);

            recyclerView.scrollBy(0, 1);

        } else if ((UnityAds.isReady(UnityAdsManager.PLACEMENT_ID_MORE_TURNS))
                    && (moreTurnsFragment != null) && (feedAdapter.getPendingStories() != null)) {

            if (feedAdapter.getPendingStories().size() == 0) {

                AnalyticsManager.getInstance().logEvent("presented_more_turns");

                moreTurnsFragment.showAnimated(true);

                recyclerView.scrollBy(0, 1);

            } else {
                moreTurnsFragment.hideAnimated(true);

                recyclerView.scrollBy(0, 1);
            }
        }
    }

    private void hideWatchAdIfVisible() {

        if (moreTurnsFragment != null &&
                moreTurnsFragment.getMoreTurnsState() == MoreTurnsFragment.MoreTurnsState.WatchAd) {

            moreTurnsFragment.hideWatchAd();
        }
    }

    public void fetchPendingStories() {
        presenter.fetchPendingStories();
    }

    @Override
    public void addPendingStories(List<PendingStory> pendingStories) {

        stopRefreshing();

        // Adds stories to the adapter's list, while updatePendingStories hands the adapter a full
        // refreshed list.
        feedAdapter.addPendingStories(pendingStories);
        hideBusy();

        // Re-evaluated after every pending-list change, because the panel depends on whether the
        // list is empty.
        toggleMoreTurnsVisibility();
    }

    public void refreshPendingStories() {
        stopRefreshing();

        presenter.refreshPendingStories();
    }

    @Override
    public void updatePendingStories(List<PendingStory> pendingStories) {

        stopRefreshing();

        feedAdapter.updatePendingStories(pendingStories);
        hideBusy();

        toggleMoreTurnsVisibility();
    }

    @Override
    public void fetchPendingStoriesFailed() {

        stopRefreshing();

        hideBusy();
    }

    public void removePendingStory(final long storyId) {

        Handler handler = new Handler();
        // The Handler uses the calling thread's looper; after 500 ms the story is removed and the
        // panel is re-evaluated for the new count.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                feedAdapter.removePendingStory(storyId);
                toggleMoreTurnsVisibility();
            }
        }, 500);
    }

    public void fetchCachedFeed() {

        showBusy();

        presenter.fetchCachedFeed();
    }

    @Override
    public void updateFeedViaLocalCache(List<AbstractEntity> feedItems, String since) {

        // When the cache has entries, they are shown, the cursor is set from them, and refreshFeed
        // asks for newer items. When the cache is empty, the first page is fetched with a null
        // paginator.
        if (feedItems.size() > 0) {

            feedAdapter.appendFeedItems(feedItems);

            newPaginator = feedAdapter.oldestFeedDate();

            refreshFeed();

            hideBusy();
        } else {

            fetchSocialFeed(null);
        }
    }

    private void fetchSocialFeed(String paginator) {

        // Recorded before the request, so a scroll event that arrives while the page is loading
        // sees the same cursor and skips it.
        lastPaginator = paginator;
        presenter.fetchFeed(paginator);
    }

    @Override
    public void appendFeedItems(List<AbstractEntity> feedItems) {

        stopRefreshing();

        feedAdapter.appendFeedItems(feedItems);

        newPaginator = feedAdapter.oldestFeedDate();
        hideBusy();
    }

    public void refreshFeed() {

        // Only items newer than the cache's since value are requested, and they arrive through
        // prependFeedItems.
        String since = FeedCache.getInstance().cachedSince();

        presenter.refreshFeed(since);
    }

    @Override
    public void prependFeedItems(List<AbstractEntity> feedItems) {

        stopRefreshing();

        // Newer items go to the top; no cursor change is needed, because the cursor tracks the
        // oldest date.
        feedAdapter.prependFeedItems(feedItems);
    }

    @Override
    public void fetchFeedFailed() {

        stopRefreshing();

        hideBusy();
    }

    @Override
    public void updatePlayers(List<Player> players) {
        feedAdapter.updatePlayers(players);
    }

    @Override
    public void playerTagSelected(final PlayerTag tag) {

        Handler handler = new Handler();
        // Opens the profile 200 ms after the tap, on the calling thread's looper.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startProfileActivity(tag.getPlayer());
            }
        }, 200);
    }

    @Override
    public void selectedPendingStoryForDrawingTurn(PendingStory pendingStory) {

        startActivity(
                drawingTurnIntent(pendingStory)
        );
    }

    private void launchDrawingQuickTurn(PendingStory pendingStory) {

        Intent data = drawingTurnIntent(pendingStory);

        // Marks the drawing launch as a quick turn, which the picked-story path does not set.
        data.putExtra("quick_turn", true);

        startActivity(data);
    }

    private Intent drawingTurnIntent(PendingStory pendingStory) {

        // selected a drawing turn
        long storyId = pendingStory.getStory().getId();
        StoryTurn storyTurn = pendingStory.getPreviousTurn();
        Intent data = new Intent(getActivity(), CreateDrawingActivity.class);
        data.putExtra(Constants.DRAWING_MODE_KEY, CreateDrawingActivity.STORY_DRAWING_MODE);
        data.putExtra(Constants.STORY_ID_KEY, storyId);
        // The previous turn is passed along so the drawing screen knows what it is continuing.
        data.putExtra(Constants.STORY_TURN_KEY, storyTurn);
        return data;
    }

    @Override
    public void selectedPendingStoryForGuessingTurn(PendingStory pendingStory) {

        startActivity(
                guessingTurnIntent(pendingStory)
        );
    }

    private void launchGuessingQuickTurn(PendingStory pendingStory) {

        Intent data = guessingTurnIntent(pendingStory);

        data.putExtra("quick_turn", true);

        startActivity(data);
    }

    private Intent guessingTurnIntent(PendingStory pendingStory) {

        // selected a guessing turn
        SharedPrefsManager sharedPrefsManager = new SharedPrefsManager();
        String imagesBaseURL = sharedPrefsManager.imagesBaseURLFromConf(getActivity());
        // Plain concatenation with no separator added, so the configured base must join directly
        // onto the drawing path.
        String urlString = (imagesBaseURL +
                pendingStory.getPreviousTurn().getDrawingPath());
        StoryTurn storyTurn = pendingStory.getPreviousTurn();
        long storyId = pendingStory.getStory().getId();
        Intent data = new Intent(getActivity(), GuessDrawingActivity.class);
        data.putExtra(Constants.DRAWING_KEY, urlString);
        data.putExtra(Constants.STORY_TURN_KEY, storyTurn);
        data.putExtra(Constants.STORY_ID_KEY, storyId);

        return data;
    }

    @Override
    public void selectedCompletedStory(Story story) {
        long storyId = story.getIdentifier();

        DrawStoryApp drawStoryApp = DrawStoryApp.getInstance();
        Context context = drawStoryApp.getApplicationContext();
        SharedPrefsManager sharedPrefsManager = new SharedPrefsManager();
        // The user ID is read through the application context, and the extra records whether that
        // user is among the story's players.
        long userId = sharedPrefsManager.userID(context);

        Intent data = new Intent(getActivity(), CompletedStoryActivity.class);
        data.putExtra(Constants.STORY_ID_KEY, storyId);
        data.putExtra(Constants.USER_IN_STORY_KEY,
                DrawStoryUtils.storyPlayersContainsUser(story, userId));
        // Every completed story opened from the feed asks to show an ad on launch.
        data.putExtra(Constants.SHOW_AD_ON_LAUNCH_KEY, true);
        startActivity(data);
    }

    @Override
    public void selectedStatus(FeedItem feedItem) {

        Intent data = new Intent(getActivity(), StatusActivity.class);
        // Only the status ID is passed; StatusActivity receives nothing else from the feed item.
        data.putExtra(Constants.STATUS_ID_KEY, feedItem.getId());
        startActivity(data);
    }
}
