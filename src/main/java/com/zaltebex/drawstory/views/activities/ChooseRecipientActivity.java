/*
 * Reads the story, turn, phrase, drawing and previous-player extras once in onCreate, loads the
 * friend list into the adapter, and turns a selection into the presenter call that matches the
 * action. Each send shows the busy indicator, and the presenter's completion or failure callback
 * hides it before going to the menu or showing an error. A Facebook connection made from the list
 * restarts the app. If the account already belongs to another profile, an alert asks before
 * forcing the link.
 */
package com.zaltebex.drawstory.views.activities;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.facebook.AccessToken;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.model.social.FacebookManager;
import com.zaltebex.drawstory.presenters.implementations.ChooseRecipientPresenter;
import com.zaltebex.drawstory.presenters.interfaces.IChooseRecipientPresenter;
import com.zaltebex.drawstory.views.adapters.ChooseRecipientAdapter;
import com.zaltebex.drawstory.views.adapters.PlayersAdapter;
import com.zaltebex.drawstory.views.components.DrawStoryAlert;
import com.zaltebex.drawstory.views.interfaces.IChooseRecipientView;

import java.util.Iterator;
import java.util.List;

/**
 * Picks who gets a new story or a finished turn (a friend or a random player) and sends it. The
 * "action_id_key" string extra says what is sent: START_STORY_ACTION (phrase_key),
 * DRAWING_TURN_ACTION (drawing_key) or PHRASE_TURN_ACTION (phrase_key). Afterwards it returns to
 * MenuActivity.
 */
public class ChooseRecipientActivity extends DrawStoryActivity implements IChooseRecipientView,
        PlayersAdapter.PlayersAdapterListener, ChooseRecipientAdapter.ChooseRecipientAdapterListener,
        FacebookManager.FacebookManagerListener {

    /**
     * Tag that lets the positive-click handler tell this alert apart from alerts the base activity
     * handles.
     */
    private static final String FORCE_ASSOCIATION_ALERT = "DrawStoryAlert-ForceFacebookAssociation";

    private IChooseRecipientPresenter presenter;
    private ChooseRecipientAdapter adapter;
    private FacebookManager facebookManager;

    private String action;
    private long storyId;
    private int turnId;
    private String phrase;
    private String drawing;
    /**
     * Defaults to 0 when the extra is absent; players with this id are left out of the friend
     * list.
     */
    private long previousPlayerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_recipient);

        Intent intent = getIntent();
        action = intent.getStringExtra(Constants.ACTION_ID_KEY);
        storyId = intent.getLongExtra(Constants.STORY_ID_KEY, 0);
        turnId = intent.getIntExtra(Constants.TURN_ID_KEY, 0);
        phrase = intent.getStringExtra(Constants.PHRASE_KEY);
        drawing = intent.getStringExtra(Constants.DRAWING_KEY);
        previousPlayerId = intent.getLongExtra(Constants.PREVIOUS_PLAYER_ID_KEY, 0);

        configBackButton();

        facebookManager = new FacebookManager();
        facebookManager.alwaysAssociateFacebook = true;
        // Login results come back through the FacebookManagerListener methods below.
        facebookManager.listener = this;

        presenter = new ChooseRecipientPresenter(this);

        initRecyclerView();

        presenter.fetchFriends();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the Facebook login activity's result so the manager can finish the login and
        // call this listener.
        facebookManager.handleActivityResult(requestCode, resultCode, data);
    }

    private void initRecyclerView() {
        adapter = new ChooseRecipientAdapter(this, this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    /**
     * A null recipient lets the server choose a random player.
     */
    private void send(Long recipientId) {
        showBusy();
        // Comparing on the literal keeps a null action from throwing. Any action other than the
        // two named ones, null included, is sent as a phrase turn.
        if ("START_STORY_ACTION".equals(action)) {
            presenter.startNewStory(phrase, recipientId);
        } else if ("DRAWING_TURN_ACTION".equals(action)) {
            presenter.takeDrawingTurn(storyId, turnId, drawing, recipientId);
        } else {
            presenter.takePhraseTurn(storyId, turnId, phrase, recipientId);
        }
    }

    // Adapter listener methods

    @Override
    public void friendSelected(Player friend) {
        send(friend.getId());
    }

    @Override
    public void chooseRandomRecipient() {
        send(null);
    }

    @Override
    public void connectToFacebook() {
        facebookManager.login(this);
    }

    @Override
    public void inviteFacebookFriends() {
        // When canShow returns false, the invite tap does nothing.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(Constants.FB_INVITE_LINK_URL)
                    .setPreviewImageUrl(Constants.FB_INVITE_PREVIEW_URL)
                    .build();
            AppInviteDialog.show(this, content);
        }
    }

    // FacebookManagerListener methods

    @Override
    public void facebookConnectSuccess(boolean isSwitchUserFlow) {
        // The account's friends and caches were reset, so sign in again
        restartApp();
    }

    @Override
    public void facebookConnectError() {
        toast(getString(R.string.facebook_link_error));
    }

    @Override
    public void facebookAccountAlreadyConnected(AccessToken accessToken) {
        // Two-button alert whose positive button arrives in onDrawStoryAlertBooleanPositiveClick
        // with FORCE_ASSOCIATION_ALERT as its tag.
        DrawStoryAlert alert = DrawStoryAlert.newInstance(getString(R.string.switch_profile),
                getString(R.string.another_profile), DrawStoryAlert.TWO_BUTTON_MODE, null);
        alert.setListener(this);
        alert.show(getFragmentManager(), FORCE_ASSOCIATION_ALERT);
    }

    @Override
    public void onDrawStoryAlertBooleanPositiveClick(DialogFragment dialog) {
        // Alerts with any other tag are passed to the base activity's handler.
        if (dialog.getTag().equals(FORCE_ASSOCIATION_ALERT)) {
            dialog.dismiss();
            // After the player confirms, the association is retried with the manager's current
            // access token and the flag set to true.
            facebookManager.associateFacebook(facebookManager.getAccessToken(), true);
        } else {
            super.onDrawStoryAlertBooleanPositiveClick(dialog);
        }
    }

    // IChooseRecipientView methods

    @Override
    public void handleStartStoryComplete() {
        hideBusy();
        // Unlike the turn callbacks, this passes no story id or completion code back to the menu.
        startActivity(menuIntent());
    }

    @Override
    public void handleStartStoryFailed() {
        hideBusy();
        handleAPIError(getString(R.string.something_went_wrong));
    }

    @Override
    public void handleDrawingTurnComplete() {
        hideBusy();
        // MenuActivity.onNewIntent treats DRAWING_TURN_COMPLETE and GUESSING_TURN_COMPLETE as a
        // reason to drop that story from the feed's pending list.
        returnToMenu(storyId, Constants.DRAWING_TURN_COMPLETE);
    }

    @Override
    public void handleDrawingTurnFailed() {
        hideBusy();
        handleAPIError(getString(R.string.something_went_wrong));
    }

    @Override
    public void handlePhraseTurnComplete() {
        hideBusy();
        // A phrase turn reports GUESSING_TURN_COMPLETE, which the menu handles the same way as a
        // finished drawing turn.
        returnToMenu(storyId, Constants.GUESSING_TURN_COMPLETE);
    }

    @Override
    public void handlePhraseTurnFailed() {
        hideBusy();
        handleAPIError(getString(R.string.something_went_wrong));
    }

    // IPlayersView methods

    @Override
    public void handleGetPlayersSuccess(List<Player> players, String paginator) {
        // The player who handed the story on is not offered as its next recipient
        Iterator<Player> iterator = players.iterator();
        // Iterator.remove drops matches in place without a ConcurrentModificationException. Every
        // player with the previous id goes, and the list passed in is changed itself.
        while (iterator.hasNext()) {
            if (iterator.next().getId() == previousPlayerId) {
                iterator.remove();
            }
        }
        adapter.updateFriends(players);
    }

    @Override
    public void handleGetPlayersFailed() {
        // No hideBusy here, because the friend fetch in onCreate starts without the busy
        // indicator.
        handleAPIError(getString(R.string.something_went_wrong));
    }

    // ISocialView methods (this screen has no follow controls)

    @Override
    public void playerFollowSuccess() {
        // Nothing here starts a follow, so these callbacks only clear the busy indicator or show
        // the generic error.
        hideBusy();
    }

    @Override
    public void playerFollowError() {
        hideBusy();
        handleAPIError(getString(R.string.something_went_wrong));
    }

    @Override
    public void playerUnfollowSuccess() {
        hideBusy();
    }

    @Override
    public void playerUnfollowError() {
        hideBusy();
        handleAPIError(getString(R.string.something_went_wrong));
    }
}
