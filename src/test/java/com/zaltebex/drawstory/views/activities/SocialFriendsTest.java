/*
 * Drives friend requests, the profile badges, reporting a profile, player search and following
 * through real activities against the test server. Each test sets up players with switchTo and
 * seeds state with direct API calls. It then builds activities with Robolectric, taps their views
 * and waits through TestSupport.await, awaitRow or awaitNotBusy, because the app's calls finish
 * asynchronously. The private helpers find the other-profile list and fragment, compare the latest
 * toast with a string resource, poll the server's following list, and reach the menu's profile
 * badge by reflection. Each test uses its own device ids, except the two report tests, which share
 * theirs.
 */
package com.zaltebex.drawstory.views.activities;

import static com.zaltebex.drawstory.views.activities.SocialSteps.awaitNotBusy;
import static com.zaltebex.drawstory.views.activities.SocialSteps.awaitRow;
import static com.zaltebex.drawstory.views.activities.SocialSteps.child;
import static com.zaltebex.drawstory.views.activities.SocialSteps.gs;
import static com.zaltebex.drawstory.views.activities.SocialSteps.later;
import static com.zaltebex.drawstory.views.activities.SocialSteps.profileOf;
import static com.zaltebex.drawstory.views.activities.SocialSteps.row;
import static com.zaltebex.drawstory.views.activities.SocialSteps.switchTo;
import static com.zaltebex.drawstory.views.activities.SocialSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltebex.drawstory.DrawStoryTestRunner;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.TestSupport;
import com.zaltebex.drawstory.api.core.NPSession;
import com.zaltebex.drawstory.api.drawstory.AddFriendParams;
import com.zaltebex.drawstory.api.drawstory.StartStoryParams;
import com.zaltebex.drawstory.model.entities.FriendCache;
import com.zaltebex.drawstory.model.entities.PendingStory;
import com.zaltebex.drawstory.model.entities.PendingStoryCache;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.model.social.SocialModel;
import com.zaltebex.drawstory.presenters.implementations.FindFriendsPresenter;
import com.zaltebex.drawstory.presenters.implementations.PlayersPresenter;
import com.zaltebex.drawstory.views.archive.FindFriendsActivity;
import com.zaltebex.drawstory.views.archive.PlayersActivity;
import com.zaltebex.drawstory.views.components.TabBarButton;
import com.zaltebex.drawstory.views.components.TextInput;
import com.zaltebex.drawstory.views.fragments.OtherProfileFragment;
import com.zaltebex.drawstory.views.fragments.ReportFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Jobs 11 (another player's profile), 13 (friends and friend requests) and 14 (follow, search). */
@RunWith(DrawStoryTestRunner.class)
public class SocialFriendsTest {

    /**
     * The list is looked up under the fragment's id, so the cast holds only while that fragment's
     * root view is the RecyclerView.
     */
    private static RecyclerView list(OtherProfileActivity other) {
        return (RecyclerView) other.findViewById(R.id.other_profile_fragment);
    }

    private static OtherProfileFragment fragment(OtherProfileActivity other) {
        return (OtherProfileFragment) other.getSupportFragmentManager().findFragmentById(R.id.other_profile_fragment);
    }

    /**
     * The expected text is the resource string with each extra word appended after a space; for
     * example, you_are_already_friends_with plus the player's name. Only the latest toast is
     * compared, so earlier toasts in the same test don't matter.
     */
    private static void assertToast(int stringId, String... more) {
        String text = RuntimeEnvironment.getApplication().getString(stringId);
        for (String word : more) {
            text += " " + word;
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Polls the server's following list for playerId until whether it contains followedId matches
     * the flag, so the same helper waits for a follow (true) and for an unfollow (false).
     */
    private static void awaitFollowing(final long playerId, final long followedId, final boolean following) throws Exception {
        TestSupport.await("following on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return gs().friends(playerId, "following").execute().body().getResults().contains(followedId) == following;
            }
        });
    }

    /**
     * Opens the player list in following mode for the given player and waits until it is no longer
     * busy, so callers can read its rows straight away.
     */
    private static PlayersActivity following(long playerId) throws Exception {
        PlayersActivity players = Robolectric.buildActivity(PlayersActivity.class, new Intent()
                .putExtra("mode_key", PlayersActivity.FOLLOWING_MODE).putExtra("player_id_key", playerId)).setup().get();
        awaitNotBusy(players);
        return players;
    }

    @Test
    public void friendRequestFromAPlayerTagIsAcceptedAndBothFriendListsShowIt() throws Exception {
        Player a = switchTo("social-5-a", "Al Five");
        switchTo("social-5-b", "Bea Five");
        // The second player starts a story naming the first one, so the first player gets a
        // pending story whose previous turn belongs to the second player.
        gs().startStory(new StartStoryParams("a red kite", a.getId())).execute();
        switchTo("social-5-a", null);
        // Takes the first pending story; this relies on the fresh account having this story at
        // index 0.
        PendingStory pending = PendingStoryCache.getInstance().getPendingStories().get(0);

        CreateDrawingActivity turn = Robolectric.buildActivity(CreateDrawingActivity.class, new Intent()
                .putExtra("drawing_mode_key", 1).putExtra("story_id_key", pending.getStory().getId())
                .putExtra("story_turn_key", pending.getPreviousTurn())).setup().get();
        // Tapping the previous player's tag must start OtherProfileActivity; its intent is
        // captured and reused later to reopen the same profile.
        tap(turn.findViewById(R.id.player_tag));
        Intent open = shadowOf(turn).getNextStartedActivity();
        assertEquals(OtherProfileActivity.class.getName(), open.getComponent().getClassName());
        OtherProfileActivity other = Robolectric.buildActivity(OtherProfileActivity.class, open).setup().get();
        assertNotNull(row(list(other), "Bea Five"));
        // Row 1 holds the add-friend button; row 0 is the header.
        tap(child(list(other), 1).findViewById(R.id.button));
        awaitNotBusy(other);
        assertToast(R.string.friend_request_sent);
        // After the request the add row is removed, leaving only the header.
        assertEquals("the add row is gone", 1, list(other).getAdapter().getItemCount());
        Player bea = pending.getPreviousTurn().player();
        // The button row is gone, so a second request goes straight through the fragment and must
        // be refused with the already-sent toast.
        fragment(other).addDrawStoryFriend(bea);
        awaitNotBusy(other);
        assertToast(R.string.already_sent_request);

        switchTo("social-5-b", null);
        FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class).setup().get();
        // The second player accepts; the row stays but, now as a friend row, has no accept button.
        awaitRow(friends, "Al Five").findViewById(R.id.accept_button).performClick();
        awaitNotBusy(friends);
        assertNull("now a friend row", awaitRow(friends, "Al Five").findViewById(R.id.accept_button));

        switchTo("social-5-a", null);
        awaitRow(Robolectric.buildActivity(FriendsActivity.class).setup().get(), "Bea Five");
        // The player list without a mode shows the friends once, also when scrolled to its end.
        PlayersActivity players = Robolectric.buildActivity(PlayersActivity.class).setup().get();
        awaitRow(players, "Bea Five");
        // Exactly one row, so the friend is not listed twice after scrolling.
        assertEquals(1, ((RecyclerView) players.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        ProfileActivity own = Robolectric.buildActivity(ProfileActivity.class, profileOf(Player.currentPlayer())).setup().get();
        // The own profile must still have a row at index 1 after the friendship is added.
        assertNotNull("the own profile keeps its friends row", child((RecyclerView) own.findViewById(R.id.profile_fragment), 1));
        // Rebuilt from the captured intent now that the two are friends: after a 100 ms wait the
        // list has two items again, and another request gets the already-friends toast followed by
        // the name.
        other = Robolectric.buildActivity(OtherProfileActivity.class, open).setup().get();
        later(100);
        assertEquals(2, list(other).getAdapter().getItemCount());
        fragment(other).addDrawStoryFriend(bea);
        awaitNotBusy(other);
        assertToast(R.string.you_are_already_friends_with, "Bea Five");
    }

    @Test
    public void friendRequestShownByTheProfileBadgeIsDeclined() throws Exception {
        Player dee = switchTo("social-6-b", "Dee Six");
        switchTo("social-6-a", "Cy Six");
        // The other player sends the request directly, so the receiver only learns of it from the
        // server.
        gs().sendfriendRequest(new AddFriendParams(dee.getId())).execute();
        dee = switchTo("social-6-b", null);

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, profileOf(dee)).setup().get();
        final RecyclerView list = (RecyclerView) profile.findViewById(R.id.profile_fragment);
        TestSupport.await("friend request badge", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Row 1 of the own profile holds the friends button, and its badge turns visible
                // once the waiting request has been loaded.
                return child(list, 1).findViewById(R.id.badge_image_view).getVisibility() == View.VISIBLE;
            }
        });
        // The friends screen is built from the intent the profile started, so it opens the way the
        // badge's row opens it.
        tap(child(list, 1).findViewById(R.id.friends_button));
        Intent open = shadowOf(profile).getNextStartedActivity();
        FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class, open).setup().get();

        // Without a current player the decline fails, and the busy smiley must still go
        FriendCache.getInstance().clearCache();
        awaitRow(friends, "Cy Six").findViewById(R.id.decline_button).performClick();
        awaitNotBusy(friends);
        assertToast(R.string.something_went_wrong);
        // The receiver is put back into the friend cache so the second decline can succeed.
        FriendCache.getInstance().insertOrReplaceFriend(dee);

        row((RecyclerView) friends.findViewById(R.id.recycler_view), "Cy Six").findViewById(R.id.decline_button).performClick();
        awaitNotBusy(friends);
        // After the decline the row is gone, the server has no invitations left, and the profile
        // that stayed open has hidden its badge.
        assertNull(row((RecyclerView) friends.findViewById(R.id.recycler_view), "Cy Six"));
        assertTrue(gs().getFriendRequests().execute().body().getInvitations().isEmpty());
        assertEquals("no badge left on the profile", View.GONE, child(list, 1).findViewById(R.id.badge_image_view).getVisibility());
    }

    /** The badge the menu put on its profile tab, or null. */
    private static View badge(MenuActivity menu) throws Exception {
        // The badge view is a private field of TabBarButton, so it is read by reflection; renaming
        // that field breaks these tests.
        Field field = TabBarButton.class.getDeclaredField("badgeImageView");
        field.setAccessible(true);
        return (View) field.get(menu.findViewById(R.id.profile_button));
    }

    @Test
    public void waitingFriendRequestsBadgeTheProfileTabUntilBothAreAnswered() throws Exception {
        Player uma = switchTo("social-9-u", "Uma Nine");
        switchTo("social-9-x", "Xia Nine");
        gs().sendfriendRequest(new AddFriendParams(uma.getId())).execute();
        switchTo("social-9-y", "Yan Nine");
        // The third player's token is kept so that player's request can be sent later without
        // switching the app's player.
        String yan = NPSession.getInstance().tokenKey;
        switchTo("social-9-u", null);
        // The receiver's own token, handed back to TestSupport.as once the third player's request
        // is sent.
        String me = NPSession.getInstance().tokenKey;
        // Waits until exactly one received request (from the first sender) is known, so the menu
        // starts with a badge for a single request.
        TestSupport.await("Xia's request", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Player.currentPlayer().getFriendRequestManager().getReceivedFriendRequests().size() == 1;
            }
        });
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertEquals(View.VISIBLE, badge(menu).getVisibility());

        // Yan's request arrives as a push while the menu shows: the requests are fetched again
        TestSupport.as(yan).sendfriendRequest(new AddFriendParams(uma.getId())).execute();
        TestSupport.as(me);
        // The push goes to the menu that is already showing; the friends screen below must then
        // list the new sender.
        TestSupport.push("message", "Yan Nine sent you a friend request", "action", "8");
        FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class).setup().get();
        awaitRow(friends, "Yan Nine").findViewById(R.id.decline_button).performClick();
        awaitNotBusy(friends);
        // One request is still waiting after the decline, so the badge stays.
        assertEquals(View.VISIBLE, badge(menu).getVisibility());
        awaitRow(friends, "Xia Nine").findViewById(R.id.accept_button).performClick();
        awaitNotBusy(friends);
        // With both requests answered, the badge is hidden on the menu that stayed open.
        assertEquals(View.GONE, badge(menu).getVisibility());
    }

    @Test
    public void reportedProfileSendsTheReasonAndCloses() throws Exception {
        Player eve = switchTo("social-7-b", "Eve Seven");
        switchTo("social-7-a", "Fay Seven");
        final OtherProfileActivity other = Robolectric.buildActivity(OtherProfileActivity.class, profileOf(eve)).setup().get();
        // The report button sits in the header, row 0 of the other-profile list.
        tap(child(list(other), 0).findViewById(R.id.report_button));
        ReportFragment sheet = null;
        // Searches the support fragment manager for the report sheet; if several match, the last
        // one is kept.
        for (Fragment f : other.getSupportFragmentManager().getFragments()) {
            if (f instanceof ReportFragment) {
                sheet = (ReportFragment) f;
            }
        }
        // Picks a reason on the sheet; the confirmation that follows is a platform DialogFragment,
        // so it is looked up in the other fragment manager under reportAlert.
        tap(sheet.getDialog().findViewById(R.id.button_2));
        ((DialogFragment) other.getFragmentManager().findFragmentByTag("reportAlert")).getDialog()
                .findViewById(R.id.boolean_postive_button).performClick();
        // Confirming the report ends with the profile finishing itself, which is what the test
        // waits for.
        TestSupport.await("profile reported", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return other.isFinishing();
            }
        });
    }

    @Test
    public void aReportReasonPickedJustBeforeLeavingTheProfileIsAskedOnReturnOrDropped() throws Exception {
        Player eve = switchTo("social-7-b", "Eve Seven");
        switchTo("social-7-a", "Fay Seven");
        // The controller is kept so the test can drive the lifecycle after the reason is picked.
        ActivityController<OtherProfileActivity> controller = Robolectric.buildActivity(OtherProfileActivity.class, profileOf(eve)).setup();
        OtherProfileActivity other = controller.get();
        // Sent to the background before the confirmation comes up, the profile asks it on return
        pickReportReason(other);
        // State is saved while the confirmation is still pending; the 300 ms wait then passes
        // while the activity is stopped.
        controller.pause().stop().saveInstanceState(new Bundle());
        later(300);
        // After restart and resume, the pending confirmation must be present under reportAlert.
        controller.restart().resume();
        assertNotNull(other.getFragmentManager().findFragmentByTag("reportAlert"));
        // Closed before it comes up, nothing is shown
        pickReportReason(other);
        // This time the activity is destroyed before the 300 ms pass; the test has no assertion
        // here and passes as long as nothing throws.
        controller.pause().stop().destroy();
        later(300);
    }

    /**
     * Opens the report sheet and calls reportReason directly with reason 2 for each report sheet
     * found, without tapping the sheet's buttons.
     */
    private static void pickReportReason(OtherProfileActivity other) {
        tap(child(list(other), 0).findViewById(R.id.report_button));
        for (Fragment f : other.getSupportFragmentManager().getFragments()) {
            if (f instanceof ReportFragment) {
                other.reportReason((ReportFragment) f, 2);
            }
        }
    }

    @Test
    public void playersAreSearchedFollowedAndUnfollowed() throws Exception {
        Player zan = switchTo("social-8-x", "Zanzibar Eight");
        Player me = switchTo("social-8-y", "Yul Eight");

        FindFriendsActivity find = Robolectric.buildActivity(FindFriendsActivity.class).setup().get();
        EditText query = ((TextInput) find.findViewById(R.id.text_input)).getEditText();
        // A two-letter query is refused with the minimum-length toast instead of being searched.
        query.setText("za");
        query.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertToast(R.string.search_requires_min);
        query.setText("Zanzibar");
        query.onEditorAction(EditorInfo.IME_ACTION_DONE);
        awaitRow(find, "Zanzibar Eight");
        // Emptied and searched again at once: the new results stay when the emptying's clear is due.
        query.setText("");
        query.setText("Zanzibar");
        query.onEditorAction(EditorInfo.IME_ACTION_DONE);
        final RecyclerView results = (RecyclerView) find.findViewById(R.id.recycler_view);
        // Waits for the single matching result, then waits another 300 ms and checks again, so a
        // clear scheduled by the emptied text can't wipe the new results.
        TestSupport.await("search results", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.getAdapter().getItemCount() == 1;
            }
        });
        later(300);
        assertEquals(1, results.getAdapter().getItemCount());

        // A presenter is built for the open screen just to send the follow, then the server's
        // following list is polled until it contains the player.
        new FindFriendsPresenter(find).followPlayer(zan.getId());
        awaitFollowing(me.getId(), zan.getId(), true);
        PlayersActivity players = following(me.getId());
        // The following mode sets the nav bar title to the people-I-follow string.
        assertEquals(players.getString(R.string.people_i_follow),
                ((TextView) players.findViewById(R.id.nav_bar).findViewById(R.id.title_text_view)).getText().toString());
        awaitRow(players, "Zanzibar Eight");

        new PlayersPresenter(players).unfollowPlayer(zan.getId());
        awaitFollowing(me.getId(), zan.getId(), false);
        // After the unfollow, the local social model is updated too, not only the server.
        assertFalse(SocialModel.getInstance().playerIsFollowing(zan.getId()));
        // A freshly opened following list is empty.
        assertEquals(0, ((RecyclerView) following(me.getId()).findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }
}
