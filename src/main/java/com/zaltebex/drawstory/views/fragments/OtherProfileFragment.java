/*
 * Shows another player's profile as a list and handles the actions it offers: sending a friend
 * request, opening the player's Facebook profile and reporting the profile. onCreate creates the
 * presenter, and onActivityCreated builds the adapter and then loads the player from the host
 * activity's intent extras. Adapter callbacks either start intents or call the presenter, which
 * answers through the IOtherProfileView callbacks; showBusy and hideBusy bracket each presenter
 * call. Reporting takes three steps: a report sheet collects a reason, reportReason stores it and
 * shows a confirmation alert, and the alert's positive click sends the player id and the stored
 * reason to the presenter.
 */
package com.zaltebex.drawstory.views.fragments;

import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.analytics.AnalyticsManager;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.presenters.implementations.OtherProfilePresenter;
import com.zaltebex.drawstory.presenters.interfaces.IOtherProfilePresenter;
import com.zaltebex.drawstory.utils.DrawStoryUtils;
import com.zaltebex.drawstory.views.adapters.OtherProfileAdapter;
import com.zaltebex.drawstory.views.components.DrawStoryAlert;
import com.zaltebex.drawstory.views.interfaces.IOtherProfileView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class OtherProfileFragment extends DrawStoryFragment implements
        IOtherProfileView,
        OtherProfileAdapter.OtherProfileAdapterListener,
        DrawStoryAlert.DrawStoryAlertListener {

    private IOtherProfilePresenter presenter;
    private OtherProfileAdapter adapter;
    /**
     * Profile being shown; it stays null when the intent has no extras or no player can be built
     * from them, and the adapter only receives a non-null player.
     */
    private Player player;
    private RecyclerView recyclerView;
    /**
     * Reason picked in the report sheet, kept here between reportReason and the confirmation
     * alert's positive click, which sends it.
     */
    private int reportReason;
    /**
     * Tag of the confirmation alert; both alert click handlers compare the dialog's tag against it
     * before dismissing.
     */
    private final String REPORT_ALERT = "reportAlert";

    public static OtherProfileFragment newInstance(){
        return new OtherProfileFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter gets this fragment as its view, so results come back through
        // friendRequestCompleted, reportProfileSuccess and the other callbacks.
        presenter = new OtherProfilePresenter(this);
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
        // The adapter must exist before configPlayer runs, because configPlayer hands the player
        // to it.
        initRecyclerView();
        configPlayer();
    }

    //Initializes the recycler view
    private void initRecyclerView(){
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        adapter = new OtherProfileAdapter();
        adapter.setListener(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    //Loads the player from the activity's intent extras and passes it to the adapter
    private void configPlayer(){
        Intent intent = getActivity().getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Bundle.getLong returns 0 when the key is absent, so a missing id reaches the lookup
            // as 0.
            long playerId = extras.getLong(Constants.PLAYER_ID_KEY);
            player = DrawStoryUtils.playerFromCacheOrBundleData(playerId, extras);
        }
        if(player != null){
            adapter.setPlayer(player);
        }
    }

    //Sends a request to the API to add a friend
    @Override
    public void addDrawStoryFriend(final Player player) {
        // The busy indicator is hidden again in friendRequestCompleted or friendRequestFailed.
        showBusy();
        presenter.sendFriendRequest(player.getId());
    }

    //Friend request call completed; shows a message depending on the status code
    @Override
    public void friendRequestCompleted(int statusCode) {
        hideBusy();
        // 201 refreshes the adapter so the list shows the pending request; 400, 417 and 409 only
        // show a message, and any other code, for example 500, shows nothing beyond hiding the
        // busy indicator.
        if (statusCode == 201){
            adapter.refresh();
            toast(getString(R.string.friend_request_sent));
        } else if(statusCode == 400){
            toast(getString(R.string.something_went_wrong));
        } else if(statusCode == 417){
            // The message joins two pieces with a space, for example the already-friends text
            // followed by the shown player's name; the name comes from the player field, not from
            // the request's argument.
            toast(String.format(Locale.ENGLISH,
                    "%s %s",
                    getString(R.string.you_are_already_friends_with),
                    player.getName()));
        } else if(statusCode == 409){
            toast(getString(R.string.already_sent_request));
        }
    }

    //Friend api call failed
    @Override
    public void friendRequestFailed() {
        hideBusy();
        toast(getString(R.string.something_went_wrong));
    }

    //Opens the users facebook profile
    @Override
    public void viewFacebookProfile(final Player player) {
        AnalyticsManager.getInstance().logEvent("add_friend");
        // Handler() binds to the current thread's looper, so the intent starts on that thread 200
        // ms later, and only if the fragment is still attached.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if(getActivity() != null) {
                    // The profile address ends with the player's Facebook id.
                    String url = String.format("http://facebook.com/%s", player.getFacebookId());
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(myIntent);
                }
            }
        }, 200);
    }

    //Reports a profile
    @Override
    public void reportProfile(Player player) {
        try {
            // A null activity shows up as a NullPointerException, which is caught and logged, so
            // no sheet opens.
            ReportFragment bottomSheetDialogFragment = ReportFragment.newInstance(ReportFragment.REPORT_PROFILE_MODE);
            bottomSheetDialogFragment.show(getActivity().getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
        } catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    //Gets the reason for a report from the report fragment
    public void reportReason(final ReportFragment fragment, final int reason){
        // Both values are logged as decimal strings; for example reason 2 and player id 57 give
        // reason "2" and id "57".
        Map<String, String> params =  new HashMap<>();
        params.put("reason", String.format("%d", reason));
        params.put("id", String.format("%d", player.getId()));
        AnalyticsManager.getInstance().logEvent("report_profile", params);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // The reason is stored before the attachment check, so the positive click sends
                // the latest chosen reason.
                reportReason = reason;
                // The fragment may have been detached during the 300 ms delay, and the sheet with it
                if (getActivity() == null) {
                    return;
                }
                // Dismissing while allowing state loss lets this run even if the activity has
                // already saved its state during the delay.
                fragment.dismissAllowingStateLoss();
                String alertTitle = getString(R.string.report_this_profile);
                String alertMessage = getString(R.string.are_you_sure);
                try {
                    DrawStoryAlert alert = DrawStoryAlert.newInstance(alertTitle,
                            alertMessage,
                            DrawStoryAlert.TWO_BUTTON_MODE,
                            null);
                    alert.setListener(OtherProfileFragment.this);
                    // The alert goes through the platform FragmentManager under REPORT_ALERT, the
                    // tag that the click handlers test.
                    getActivity().getFragmentManager().beginTransaction().add(alert, REPORT_ALERT).commitAllowingStateLoss();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }, 300);
    }

    //Profile reported successfully
    @Override
    public void reportProfileSuccess() {
        hideBusy();
        if (getActivity() != null) {
            // A successful report closes the activity that shows the reported profile.
            getActivity().finish();
        }
    }

    //There was a problem reporting the profile
    @Override
    public void reportProfileError() {
        hideBusy();
        toast(getString(R.string.something_went_wrong));
    }

    //Positive button click listener for drawStoryAlert.
    //Performs the positive function the alert was created for
    @Override
    public void onDrawStoryAlertBooleanPositiveClick(final DialogFragment dialog) {
        // The busy indicator stays until reportProfileSuccess or reportProfileError hides it.
        showBusy();
        presenter.reportProfile(player.getId(), reportReason);
        // The alert is only dismissed when the tag matches, and only after a 200 ms delay.
        if(dialog.getTag().equals(REPORT_ALERT)) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    dialog.dismiss();
                }
            }, 200);
        }
    }

    //Negative button click listener for drawStoryAlert.
    //Performs the negative function the alert was created for
    @Override
    public void onDrawStoryAlertBooleanNegativeClick(final DialogFragment dialog) {
        // Cancelling sends nothing and leaves reportReason as it was; the next report overwrites
        // it.
        if(dialog.getTag().equals(REPORT_ALERT)) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    dialog.dismiss();
                }
            }, 200);
        }
    }
}
