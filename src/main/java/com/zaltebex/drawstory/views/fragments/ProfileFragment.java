/*
 * Shows a profile as a list: the signed-in user's own profile when the host is MenuActivity,
 * otherwise a player taken from the intent extras. It also handles the profile actions, which are
 * editing the avatar and name, notification preferences, friends, invites, links and Facebook
 * connection, plus first-time help bubbles. onCreate sets up the Facebook manager, the profanity
 * filter, the Facebook-auth snapshot and the presenter. onActivityCreated decides which kind of
 * host it has, builds the adapter and loads the player. While the fragment is resumed, a local
 * broadcast receiver shows or removes the friend-request badge. Alerts are told apart by tag:
 * positive clicks on them either force a Facebook association or start a login. First-time help
 * asks the presenter for a counter, and getCounterSuccess shows the bubble and increments that
 * counter.
 */
package com.zaltebex.drawstory.views.fragments;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.AccessToken;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.api.core.NPSession;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.analytics.AnalyticsManager;
import com.zaltebex.drawstory.model.entities.FriendCache;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.model.prefs.SharedPrefsManager;
import com.zaltebex.drawstory.model.social.FacebookManager;
import com.zaltebex.drawstory.model.social.FacebookManagerObserver;
import com.zaltebex.drawstory.model.social.FriendRequestManager;
import com.zaltebex.drawstory.presenters.implementations.ProfilePresenter;
import com.zaltebex.drawstory.presenters.interfaces.IProfilePresenter;
import com.zaltebex.drawstory.utils.DrawStoryUtils;
import com.zaltebex.drawstory.utils.SimpleProfanityFilter;
import com.zaltebex.drawstory.views.activities.CreateDrawingActivity;
import com.zaltebex.drawstory.views.activities.FriendsActivity;
import com.zaltebex.drawstory.views.activities.MenuActivity;
import com.zaltebex.drawstory.views.adapters.ProfileAdapter;
import com.zaltebex.drawstory.views.components.DrawStoryAlert;
import com.zaltebex.drawstory.views.components.FacebookAlert;
import com.zaltebex.drawstory.views.interfaces.IProfileView;

import java.util.HashMap;
import java.util.Map;

public class ProfileFragment extends DrawStoryFragment implements
        IProfileView,
        ProfileAdapter.ProfileAdapterListener,
        HelpBFragment.HelpBFragmentListener,
        FacebookManagerObserver,
        FacebookManager.FacebookManagerListener,
        DrawStoryAlert.DrawStoryAlertListener {

    /**
     * Snapshot of the session player's Facebook auth flag; onResume compares it with the current
     * flag to spot a change made while the fragment was away.
     */
    private boolean userHasFacebookAuths;
    private static String FORCE_ASSOCIATION_ALERT = "FORCE_ASSOCIATION_ALERT";
    private static String FACEBOOK_DISCONNECT_ALERT = "FACEBOOK_DISCONNECT_ALERT";
    /**
     * Preference key that, once true, stops the disconnect alert from being shown again.
     */
    private static String FACEBOOK_DISCONNECT_SHOWN = "FACEBOOK_DISCONNECT_SHOWN";
    private IProfilePresenter presenter;
    private ProfileAdapter adapter;
    private Player player;
    /**
     * True when hosted by MenuActivity; it chooses between the own profile and the intent's
     * player, and gates the tab-view handling in setUserVisibleHint.
     */
    private boolean activityIsMenu;
    private RecyclerView recyclerView;
    /**
     * Application context, so the same LocalBroadcastManager is used to register in onResume and
     * unregister in onPause.
     */
    private Context ctx;
    private FacebookManager facebookManager;
    private SimpleProfanityFilter simpleProfanityFilter;

    private BroadcastReceiver friendRequestsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing count reads as 0 and removes the badge; for example, a count of 3 shows
            // it.
            if (intent.getIntExtra(FriendRequestManager.RECEIVED_FRIEND_REQUESTS_COUNT, 0) > 0) {
                showFriendRequestsBadge();
            } else {
                removeFriendRequestsBadge();
            }
        }
    };

    public static ProfileFragment newInstance(){
        return new ProfileFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Set up the Facebook Manager. This will be used to manage facebook sessions.
        ctx = DrawStoryApp.getInstance().getApplicationContext();
        facebookManager = new FacebookManager();
        facebookManager.alwaysAssociateFacebook = true;
        // Connect success, connect error and already-connected callbacks from the manager arrive
        // on this fragment.
        facebookManager.listener = this;
        simpleProfanityFilter = new SimpleProfanityFilter(getActivity().getApplicationContext());
        // False when the session has no player yet.
        userHasFacebookAuths = (NPSession.getInstance().player != null
                && NPSession.getInstance().player.getAuthsFacebook());
        initPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This must be set before configPlayer, which branches on it.
        activityIsMenu = getActivity() instanceof MenuActivity;
        initRecyclerView();
        configPlayer();
    }

    //Refreshes the avatar and, if the facebook auth state changed, the list data
    @Override
    public void onResume() {
        super.onResume();
        adapter.checkForNewAvatar();
        // The list data is rebuilt only when the auth flag changed, for example from false to true
        // after connecting; the list is redrawn on every resume either way.
        if(NPSession.getInstance().player != null
                && userHasFacebookAuths != NPSession.getInstance().player.getAuthsFacebook()){
            userHasFacebookAuths = NPSession.getInstance().player.getAuthsFacebook();
            adapter.configListData();
        }
        adapter.notifyDataSetChanged();
        // The receiver only listens while resumed, so broadcasts sent while paused are not seen
        // here.
        LocalBroadcastManager.getInstance(ctx).registerReceiver(friendRequestsReceiver,
                new IntentFilter(FriendRequestManager.RECEIVED_FRIEND_REQUESTS_UPDATED));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(ctx).unregisterReceiver(friendRequestsReceiver);
    }

    //Forwards the activity result to the facebook manager, or updates avatar
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code, not the request code, selects the avatar refresh; every other result
        // goes to the Facebook manager, which receives the login result this way.
        if(resultCode == Constants.UPDATE_AVATAR_RESULT_CODE){
            adapter.checkForNewAvatar();
        } else {
            facebookManager.handleActivityResult(requestCode, resultCode, data);
        }
    }

    //Lets the fragment know that it's being viewed by the user.
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the tab becomes visible in MenuActivity this checks first-time help, logs the
        // view and may show the disconnect alert.
        if (isVisibleToUser && activityIsMenu) {
            checkProfileCount();
            //Log Event
            if(activityIsMenu){
                AnalyticsManager.getInstance().logEvent("profile_tab_viewed");
                logFirstTimeUserEvent("FT_Profile_Viewed", null);
                showDisconnectedAlert();
            } else {
                AnalyticsManager.getInstance().logEvent("other_user_profile_viewed");
            }
        }
    }

    //Inits the presenter
    private void initPresenter(){
        presenter = new ProfilePresenter(this);
    }

    //Initializes the recycler view
    private void initRecyclerView(){
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        adapter = new ProfileAdapter();
        adapter.setListener(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    //Triggers the recycle view adapter to remove the friend request badge
    public void removeFriendRequestsBadge(){
        adapter.removeFriendRequestsBadge();
    }

    //Triggers the recycle view adapter to show the friend request badge
    public void showFriendRequestsBadge(){
        adapter.showFriendRequestsBadge();
    }

    //Finds out where the fragment was created from, and configures the data for the fragment
    private void configPlayer(){
        if(activityIsMenu){
            SharedPrefsManager spm = new SharedPrefsManager();
            long playerId = spm.userID(ctx);
            // The own profile comes from the disk cache, looked up by the stored user id.
            player = FriendCache.getInstance().friendWithId(playerId, FriendCache.CacheLocation.DISK);
        } else {
            Intent intent = getActivity().getIntent();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                long playerId = extras.getLong(Constants.PLAYER_ID_KEY);
                player = DrawStoryUtils.playerFromCacheOrBundleData(playerId, extras);
            }
        }

        if(player != null){
            adapter.setPlayer(player);
        }
    }

    //Show an alert to the user if they've been disconnected
    private void showDisconnectedAlert(){
        SharedPrefsManager sPrefs = new SharedPrefsManager();
        boolean alertShown = sPrefs.storedBoolean(ctx, FACEBOOK_DISCONNECT_SHOWN, false);
        try {
            // The alert needs all of these: the server says the player has Facebook auth, the SDK
            // holds no current access token, the alert was not shown before, and the fragment is
            // attached; a missing session player throws and is caught.
            if( NPSession.getInstance().player.getAuthsFacebook()
                    && AccessToken.getCurrentAccessToken() == null
                    && !alertShown
                    && getActivity() != null){
                String alertTitle = getString(R.string.friends);
                String alertMessage = getString(R.string.welcome_back);
                DrawStoryAlert dsAlert = FacebookAlert.newInstance(alertTitle,
                        alertMessage,
                        DrawStoryAlert.TWO_BUTTON_MODE, null);
                dsAlert.setListener(this);
                // The alert cannot be cancelled, so the user has to choose one of its two buttons.
                dsAlert.setCancelable(false);
                dsAlert.show(getActivity().getFragmentManager(), FACEBOOK_DISCONNECT_ALERT);
                // The flag is stored right after showing, so the alert stays shown only once
                // whichever button is chosen.
                sPrefs.storeBoolean(ctx, FACEBOOK_DISCONNECT_SHOWN, true);
            }
        } catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    //FacebookManagerObserver
    @Override
    public void connectedStateChanged(boolean isConnected) {

    }

    //User wants to connect their facebook so lets open it
    @Override
    public void connectToFacebook() {
        // Logging in from this fragment sends the result to onActivityResult, which forwards it
        // back to the manager.
        facebookManager.login(this);
    }

    //User can successfully login to facebook and connect to it
    @Override
    public void facebookConnectSuccess(boolean forcedAssociation) {
        AnalyticsManager.getInstance().logEvent("Connect_facebook_Profile");
        logFirstTimeUserEvent("FT_Connect_facebook_Profile", null);
        restartApp();
    }

    @Override
    public void facebookAccountAlreadyConnected(final AccessToken accessToken) {
        if(getActivity() != null) {
            String alertTitle = getString(R.string.switch_profile);
            String alertMessage = getString(R.string.another_profile);
            DrawStoryAlert dsAlert = DrawStoryAlert.newInstance(alertTitle,
                    alertMessage,
                    DrawStoryAlert.TWO_BUTTON_MODE, null);
            dsAlert.show(getActivity().getFragmentManager(), FORCE_ASSOCIATION_ALERT);
            // The listener is set after show, but before the user can click, so the click still
            // reaches this fragment.
            dsAlert.setListener(this);
        }
    }

    //There was an error connecting to facebook so let the user know
    @Override
    public void facebookConnectError() {
        toast(getResources().getString(R.string.facebook_link_error));
    }

    //The positive button on an alert was clicked
    @Override
    public void onDrawStoryAlertBooleanPositiveClick(final DialogFragment dialog) {
        // The tag decides the action: forced association for the switch-profile alert, and a new
        // login for the disconnect alert.
        if(dialog.getTag().equals(FORCE_ASSOCIATION_ALERT)){
            boolean forceAssociation = true;
            facebookManager.associateFacebook(facebookManager.getAccessToken(), forceAssociation);
        } else if(dialog.getTag().equals(FACEBOOK_DISCONNECT_ALERT)) {
            connectToFacebook();
        }
    }

    //The negative button on an alert was clicked
    @Override
    public void onDrawStoryAlertBooleanNegativeClick(final DialogFragment dialog) {
        if(dialog.getTag().equals(FORCE_ASSOCIATION_ALERT)){
            dialog.dismiss();
        } else if(dialog.getTag().equals(FACEBOOK_DISCONNECT_ALERT)) {
            dialog.dismiss();
        }
    }


    //Starts the drawing activity in order for a user to edit their own avatar
    @Override
    public void editPlayerAvatar(Player player) {
        // After 200 ms the drawing screen opens for this fragment's result, unless the fragment
        // has detached; on return, UPDATE_AVATAR_RESULT_CODE makes onActivityResult refresh the
        // avatar.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // The fragment may have been detached during the 200 ms delay
                if (getActivity() == null) {
                    return;
                }
                Intent intent = new Intent(getActivity(), CreateDrawingActivity.class);
                int modeEditAvatar = CreateDrawingActivity.CREATE_AVATAR_MODE;
                intent.putExtra(Constants.DRAWING_MODE_KEY, modeEditAvatar);
                startActivityForResult(intent, 1);
            }
        }, 200);
    }

    //Change a players name
    @Override
    public void editPlayerName(Player player, String name) {
        // A name that the filter finds profane never reaches the presenter; the user sees the
        // profanity alert instead.
        if(!simpleProfanityFilter.textIsProfane(name)){
            AnalyticsManager.getInstance().logEvent("Change_profile_name");
            logFirstTimeUserEvent("FT_Name_Edited", null);
            presenter.editPlayerName(player.getId(), name);
        } else {
            showProfanityAlert();
        }
    }

    @Override
    public void viewFriends() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if(getActivity() != null){
                    startActivity(new Intent(getActivity(), FriendsActivity.class));
                }
            }
        }, 200);
    }

    //Opens the facebook invite dialog so the user can invite friends from their facebook friend list
    @Override
    public void inviteFriends() {
        // The invite dialog is only shown when the SDK says it can be; otherwise nothing happens.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl("https://fb.me/YOUR_APP_LINK_ID")
                    .setPreviewImageUrl("https://assets.sketch-app.example/facebook_invite_image.jpg")
                    .build();
            AppInviteDialog.show(this, content);
        }
    }

    //Open a players facebook profile for them to send a friend request
    @Override
    public void addFriend(final Player player) {
        // Same steps as OtherProfileFragment's viewFacebookProfile: log the event, wait 200 ms,
        // then open the player's Facebook page if the fragment is still attached.
        AnalyticsManager.getInstance().logEvent("add_friend");
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if(getActivity() != null){
                    String url = String.format("http://facebook.com/%s", player.getFacebookId());
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(myIntent);
                }
            }
        }, 200);
    }

    //Opens a link to the terms and conditions
    @Override
    public void showTermsAndConditions() {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(Constants.TERMS_OF_USE)));
    }

    //Opens a link to the privacy policy
    @Override
    public void showPrivacyPolicy() {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(Constants.PRIVACY_POLICY)));
    }

    //Updates a players notification preference
    @Override
    public void updatePlayerNotificationPreference(Player player, String preferenceSlug, boolean value) {
        // The analytics event depends on the slug, with selected set to "true" or "false"; an
        // unknown slug logs nothing but is still forwarded to the presenter.
        Map<String, String> params =  new HashMap<>();
        params.put("selected", String.valueOf(value));
        if(preferenceSlug.equals(Constants.new_turns_preference)) {
            AnalyticsManager.getInstance().logEvent("story_turn_notif_pref_updated", params);
        }
        if(preferenceSlug.equals(Constants.completed_stories_preference)) {
            AnalyticsManager.getInstance().logEvent("story_complete_notif_pref_updated", params);
        }
        if(preferenceSlug.equals(Constants.new_friends_preference)) {
            AnalyticsManager.getInstance().logEvent("new_friend_notif_pref_updated", params);
        }
        presenter.updatePlayerNotificationPreference(player, preferenceSlug, value);
    }

    //Notification preference was updated
    @Override
    public void notificationPreferenceUpdated(Player player, String notification_key, boolean oldValue) {
        // Redraws the list so the switches show the player's current preference values.
        adapter.notifyDataSetChanged();
    }

    //Handles the FTUE view
    private void checkProfileCount() {
        Context ctx = DrawStoryApp.getInstance().getApplicationContext();
        SharedPrefsManager sharedPrefsManager = new SharedPrefsManager();
        // Only a stored value of 0 asks the presenter for the server count, which comes back in
        // getCounterSuccess.
        int ftueCount = sharedPrefsManager.storedInt(ctx, Constants.FTUE_PROFILE);
        if (ftueCount == 0) {
            presenter.getProfileFTUECount();
        }
    }

    //Handles viewing  FTUE screens
    private void checkViewCount() {
        Context ctx = DrawStoryApp.getInstance().getApplicationContext();
        SharedPrefsManager sharedPrefsManager = new SharedPrefsManager();
        int ftueCount = sharedPrefsManager.storedInt(ctx, Constants.FTUE_PROFILE_VIEW);
        if (ftueCount == 0) {
            presenter.getProfileViewCount();
        }
    }

    //Decides which fragment to present FTUE for depending on what the count returned is
    @Override
    public void getCounterSuccess(String counterName, int count) {
        // For either counter, a count of 0 shows its help bubble and asks the presenter to
        // increment the counter; any other count shows nothing.
        if (counterName.equals(Constants.FTUE_PROFILE)) {
            if (count == 0) {
                showHelp(R.id.profile_help);
                presenter.incProfileFTUECount();
            }
        } else if (counterName.equals(Constants.FTUE_PROFILE_VIEW)) {
            if (count == 0) {
                showHelp(R.id.other_profile_help);
                presenter.incProfileViewCount();
            }
        }
    }

    @Override
    public void getCounterError(String counterName) {
        //An error has occurred, so don't do anything
    }

    @Override
    public void incCounterSuccess(String counterName, int count) {
        //A counter was incremented. Don't do anything
    }

    @Override
    public void incCounterError(String counterName) {
        //There was an error incrementing a counter, so don't do anything
    }

    //Displays the text bubble help fragment
    private void showHelp(int id) {
        HelpBFragment helpFragment = HelpBFragment.newInstance(id);
        // The other-profile bubble gets a message naming the shown player, or "this user" when no
        // player is loaded.
        if(id == R.id.other_profile_help) {
            helpFragment = HelpBFragment.newInstance(id, "Now would be a great time to follow " + (player != null ? player.getName() : "this user") + ". If they follow you back, you can send each other stories.");
        }
        helpFragment.listener = this;
        // When the fragment is detached there is no manager, so the bubble is skipped; otherwise
        // it is added while allowing state loss.
        FragmentManager fm = getActivity() != null ? getActivity().getFragmentManager() : null;
        if(fm != null){
            fm.beginTransaction().add(helpFragment, "HelpB").commitAllowingStateLoss();
        }
    }

    //Removes the text bubble
    @Override
    public void closeHelpBFragment(HelpBFragment fragment) {
        fragment.dismiss();
    }
}
