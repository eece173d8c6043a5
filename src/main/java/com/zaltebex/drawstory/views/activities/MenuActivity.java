/*
 * Hosts four pages in a ViewPager kept in step with the tab bar, plus the smiley popup opened by
 * its button. The extras of a push tap are read once in onCreate to fetch and open a story turn, a
 * completed story or a player profile. Turn screens later return through onNewIntent with a story
 * to drop from the feed. While resumed, it listens for local friend-request updates that set the
 * profile badge and for push broadcasts that refresh requests or the feed. A counter fetched at
 * start decides whether the first-visit help shows.
 */
package com.zaltebex.drawstory.views.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.api.drawstory.CompletedStoryResponse;
import com.zaltebex.drawstory.api.drawstory.GetStoryResponse;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.ads.UnityAdsManager;
import com.zaltebex.drawstory.model.archive.player.PlayerCache;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.model.entities.StoryTurn;
import com.zaltebex.drawstory.model.prefs.SharedPrefsManager;
import com.zaltebex.drawstory.model.social.FriendRequestManager;
import com.zaltebex.drawstory.presenters.implementations.MenuPresenter;
import com.zaltebex.drawstory.presenters.interfaces.IMenuPresenter;
import com.zaltebex.drawstory.views.components.SmileyButton;
import com.zaltebex.drawstory.views.components.TabBar;
import com.zaltebex.drawstory.views.fragments.FeedFragment;
import com.zaltebex.drawstory.views.fragments.GalleryFragment;
import com.zaltebex.drawstory.views.fragments.HelpBFragment;
import com.zaltebex.drawstory.views.fragments.ProfileFragment;
import com.zaltebex.drawstory.views.fragments.SettingsFragment;
import com.zaltebex.drawstory.views.fragments.SmileyFragment;
import com.zaltebex.drawstory.views.interfaces.IMenuView;

import java.util.List;

/**
 * Main screen: feed, featured gallery, settings and profile pages under the tab bar, and the
 * smiley popup to start a story or post a status. Opens the story or player of a tapped push.
 */
public class MenuActivity extends DrawStoryActivity implements IMenuView, TabBar.TabBarListener,
        SmileyButton.SmileyButtonListener, SmileyFragment.SmileyFragmentListener, HelpBFragment.HelpBFragmentListener {

    /**
     * Request code for status creation; the result reaches the feed page through onActivityResult.
     */
    private static final int CREATE_STATUS_REQUEST = 1;

    private IMenuPresenter presenter;
    private ViewPager viewPager;
    private TabBar tabBar;
    private View smileyContainer;
    private SmileyFragment smileyFragment;
    /**
     * Assigned in MenuPagerAdapter.instantiateItem, so it stays null until the pager creates or
     * restores page 0.
     */
    private FeedFragment feedFragment;

    /**
     * Registered with LocalBroadcastManager only between onResume and onPause; a missing count
     * extra reads as 0 and clears the badge.
     */
    private BroadcastReceiver friendRequestsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showFriendRequestsBadge(intent.getIntExtra(FriendRequestManager.RECEIVED_FRIEND_REQUESTS_COUNT, 0));
        }
    };

    // Sent by FCMMessagingService as pushes arrive
    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only three actions are registered, so anything but a friend request (a story turn or
            // a completed story) refreshes the feed.
            if (intent.getAction().equals(Constants.FILTER_FRIEND_REQUEST_RECIEVED)) {
                Player.currentPlayer().getFriendRequestManager().fetchInvitations();
            } else {
                feedFragment.onRefresh();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        presenter = new MenuPresenter(this);
        // The feed's "more turns" and the store's daily colours show Unity ads
        new UnityAdsManager().start(this);

        initTabs();
        initSmiley();

        // Only the launch intent is read for push actions; intents arriving later in onNewIntent
        // are not passed here.
        handlePushAction(getIntent());
        // The reply arrives in getCounterSuccess, which shows the feed help when the count is 0.
        presenter.getFTUESocialCount();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests answered while another screen showed change the badge too
        showFriendRequestsBadge(Player.currentPlayer().getFriendRequestManager().getReceivedFriendRequests().size());
        // Registering in onResume and unregistering in onPause keeps updates from touching the tab
        // bar while another screen is in front.
        LocalBroadcastManager.getInstance(this).registerReceiver(friendRequestsReceiver,
                new IntentFilter(FriendRequestManager.RECEIVED_FRIEND_REQUESTS_UPDATED));
        IntentFilter pushFilter = new IntentFilter(Constants.FILTER_STORY_TURN);
        pushFilter.addAction(Constants.FILTER_STORY_COMPLETE);
        pushFilter.addAction(Constants.FILTER_FRIEND_REQUEST_RECIEVED);
        // Push broadcasts use the context's own registerReceiver rather than
        // LocalBroadcastManager, so onPause must unregister them the same way.
        registerReceiver(pushReceiver, pushFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(friendRequestsReceiver);
        unregisterReceiver(pushReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Turn screens come back here with the story they took a turn in or passed
        int actionId = intent.getIntExtra(Constants.ACTION_ID_KEY, 0);
        // Only these three codes drop a story; any other action code leaves the feed as it is, and
        // a missing story id reads as 0.
        if (actionId == Constants.DRAWING_TURN_COMPLETE || actionId == Constants.GUESSING_TURN_COMPLETE
                || actionId == Constants.STORY_PASSED) {
            feedFragment.removePendingStory(intent.getLongExtra(Constants.STORY_ID_KEY, 0));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super hands results of the pages' own requests to them (ProfileFragment, SettingsFragment)
        super.onActivityResult(requestCode, resultCode, data);

        // A new status (1112) or avatar (1111) refreshes the feed; the page may not be rebuilt yet
        if (feedFragment != null) {
            feedFragment.handleOnActivityResult(requestCode, resultCode, data);
        }
    }

    private void initTabs() {
        tabBar = (TabBar) findViewById(R.id.tab_bar);
        tabBar.listener = this;
        // Starts on the feed tab to match the pager's first page, index 0.
        tabBar.selectButtonAtIndex(0);

        viewPager = (ViewPager) findViewById(R.id.menu_pager);
        // All four pages stay alive, so the feed keeps its receivers and list
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new MenuPagerAdapter(getSupportFragmentManager()));
        // Swipes select the matching tab here, and tab taps move the pager in
        // buttonSelectedAtIndex, so index i means the same page on both.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabBar.selectButtonAtIndex(position);
            }
        });
    }

    private void initSmiley() {
        smileyContainer = findViewById(R.id.smiley_container);
        // The smiley fragment is declared in the layout, so it already exists after setContentView
        // and is looked up rather than created.
        smileyFragment = (SmileyFragment) getSupportFragmentManager().findFragmentById(R.id.smiley_fragment);
        smileyFragment.setListener(this);

        SmileyButton smileyButton = (SmileyButton) findViewById(R.id.smiley_button);
        smileyButton.listener = this;
    }

    private void toggleSmiley() {
        smileyFragment.toggle();
        // The container follows the fragment's state after the toggle; GONE keeps a hidden popup
        // from taking layout space.
        smileyContainer.setVisibility(smileyFragment.isShown() ? View.VISIBLE : View.GONE);
    }

    private void handlePushAction(Intent intent) {
        long storyId = intent.getLongExtra(Constants.STORY_ID_KEY, 0);
        int actionId = intent.getIntExtra(Constants.ACTION_ID_KEY, 0);
        if (actionId == Constants.PUSH_ACTION_STORY_TURN) {
            showBusy();
            presenter.fetchStory(storyId);
        } else if (actionId == Constants.PUSH_ACTION_STORY_COMPLETE) {
            showBusy();
            presenter.fetchCompletedStory(storyId);
        } else if (actionId == Constants.PUSH_ACTION_NEW_FOLLOWER || actionId == Constants.PUSH_ACTION_NEW_FACEBOOK_FRIEND) {
            showBusy();
            // Looks the player up by id; an empty result only hides the busy indicator and opens
            // nothing.
            new PlayerCache().getPlayer(intent.getLongExtra(Constants.PLAYER_ID_KEY, 0), new PlayerCache.GetPlayersResponse() {
                @Override
                public void getPlayersSuccess(List<Player> players) {
                    hideBusy();
                    if (players.size() > 0) {
                        startProfileActivity(players.get(0));
                    }
                }

                @Override
                public void getPlayersError() {
                    hideBusy();
                    handleAPIError(getString(R.string.something_went_wrong));
                }
            });
        }
    }

    private void showFriendRequestsBadge(int count) {
        if (count > 0) {
            // Any positive count shows the same badge; the number itself is not displayed.
            tabBar.getProfileButton().addBadgeIcon(getResources().getDrawable(R.drawable.tab_badge));
        } else {
            tabBar.getProfileButton().removeBadgeIcon();
        }
    }

    // TabBarListener methods

    @Override
    public void buttonSelectedAtIndex(int index) {
        viewPager.setCurrentItem(index);
    }

    // SmileyButtonListener methods

    @Override
    public void smileyButtonTouchUp() {
        toggleSmiley();
    }

    // SmileyFragmentListener methods

    @Override
    public void startStorySelected() {
        // The popup is closed before leaving, so it is not still open when the player comes back.
        toggleSmiley();
        startActivity(new Intent(this, StartStoryActivity.class));
    }

    @Override
    public void createStatusSelected() {
        toggleSmiley();
        Intent intent = new Intent(this, CreateDrawingActivity.class);
        intent.putExtra(Constants.DRAWING_MODE_KEY, CreateDrawingActivity.CREATE_STATUS_MODE);
        // Started for a result so a new status can refresh the feed in onActivityResult.
        startActivityForResult(intent, CREATE_STATUS_REQUEST);
    }

    // IMenuView methods

    @Override
    public void launchStoryTurnViewFromPush(GetStoryResponse storyResponse) {
        hideBusy();

        StoryTurn previousTurn = storyResponse.getPreviousTurn();
        Intent intent;
        // As in the feed: after an even turn comes a guess, after an odd one a drawing
        if ((previousTurn.getSequenceNumber() % 2) == 0) {
            // Example: a previous turn numbered 4 opens the guess screen with its drawing URL, and
            // a turn numbered 5 opens the drawing screen in story drawing mode.
            intent = new Intent(this, GuessDrawingActivity.class);
            String imagesBaseURL = new SharedPrefsManager().imagesBaseURLFromConf(this);
            // The turn holds a path relative to the configured images base URL, and the two are
            // joined into the full drawing URL.
            intent.putExtra(Constants.DRAWING_KEY, imagesBaseURL + previousTurn.getDrawingPath());
        } else {
            intent = new Intent(this, CreateDrawingActivity.class);
            intent.putExtra(Constants.DRAWING_MODE_KEY, CreateDrawingActivity.STORY_DRAWING_MODE);
        }
        intent.putExtra(Constants.STORY_ID_KEY, storyResponse.getStory().getId());
        intent.putExtra(Constants.STORY_TURN_KEY, previousTurn);
        startActivity(intent);
    }

    @Override
    public void failedToFetchStoryTurn() {
        hideBusy();
        handleAPIError(getString(R.string.something_went_wrong));
    }

    @Override
    public void launchCompletedStoryFromPush(CompletedStoryResponse completedStoryResponse) {
        hideBusy();
        // Only the story id is handed on to the story screen.
        startStoryActivity(completedStoryResponse.getStory().getId());
    }

    @Override
    public void failedToFetchCompletedStory() {
        hideBusy();
        handleAPIError(getString(R.string.something_went_wrong));
    }

    // ICounterView methods

    @Override
    public void getCounterSuccess(String counter, int value) {
        // The feed's help shows on the first visit only
        if (value == 0) {
            // Incrementing right after showing the help means later reads return a non-zero count,
            // so the help does not show again.
            HelpBFragment helpFragment = HelpBFragment.newInstance(R.id.feed_help);
            helpFragment.listener = this;
            // commitAllowingStateLoss avoids an exception when the counter reply arrives after the
            // activity saved its state.
            getFragmentManager().beginTransaction().add(helpFragment, "HelpB").commitAllowingStateLoss();
            presenter.incFTUESocialCount();
        }
    }

    @Override
    public void getCounterError(String counter) {
    }

    @Override
    public void incCounterSuccess(String counter, int value) {
    }

    @Override
    public void incCounterError(String counter) {
    }

    // HelpBFragmentListener methods

    @Override
    public void closeHelpBFragment(HelpBFragment fragment) {
        fragment.dismiss();
    }

    /**
     * Pages in TabBar index order: 0 feed, 1 featured, 2 options, 3 profile.
     */
    private class MenuPagerAdapter extends FragmentPagerAdapter {

        MenuPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions must match the TabBar indexes, because buttonSelectedAtIndex passes the
            // tab index straight to setCurrentItem.
            if (position == 0) {
                return FeedFragment.newInstance();
            } else if (position == 1) {
                return GalleryFragment.newInstance();
            } else if (position == 2) {
                return SettingsFragment.newInstance();
            }
            return ProfileFragment.newInstance();
        }

        @Override
        public int getCount() {
            // Must stay at 4 for the offscreen limit of 3 set in initTabs to keep every page
            // alive.
            return 4;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Also returns the fragment the manager restored, which getItem never made
            Object fragment = super.instantiateItem(container, position);
            if (position == 0) {
                // Capturing here rather than in getItem keeps feedFragment pointing at the live
                // page after the activity is recreated.
                feedFragment = (FeedFragment) fragment;
            }
            return fragment;
        }
    }
}
