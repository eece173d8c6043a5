/*
 * Launches the app from its launcher intent against the in-process GameServer and checks where
 * each kind of player ends up. A new device lands on the first-time pager with the name dialog
 * open, and a device whose "ftue" counters are already set lands on the feed. Names typed on the
 * first-time pages reach the server, and a Facebook user linked on one device is offered to a
 * second device as an account switch. Each test uses its own device ids, so players created by one
 * test are not seen by another. Replies arrive asynchronously, so every screen check is polled
 * through TestSupport.await.
 */
package com.zaltebex.drawstory.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.facebook.AccessToken;
import com.zaltebex.drawstory.DrawStoryTestRunner;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.StartApp;
import com.zaltebex.drawstory.TestSupport;
import com.zaltebex.drawstory.api.APIManager;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.server.GameServer;
import com.zaltebex.drawstory.views.components.TextInput;
import com.zaltebex.drawstory.views.fragments.FTUEFragment1;
import com.zaltebex.drawstory.views.fragments.FTUEFragment3;
import com.zaltebex.drawstory.views.fragments.FeedFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Start from the manifest's launcher, as the start command does, against the server stand-in. */
@RunWith(DrawStoryTestRunner.class)
public class StartUpTest {

    @Test
    public void newPlayerEndsOnTheFirstTimePages() throws Exception {
        // No sign-in is made for this device id before the launch, so the launcher has to stop on
        // AuthenticationActivity rather than go on to the menu.
        Activity activity = launch("startup-1-a");

        assertEquals(AuthenticationActivity.class, activity.getClass());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.ftue_pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // FTUEFragment1 has to be the page the user sees, not just a page the pager has loaded
        // next to it.
        assertTrue(shownPage(activity, pager) instanceof FTUEFragment1);
        // The name or Facebook dialog has sprung open over the first page
        assertTrue(((DialogFragment) activity.getFragmentManager().findFragmentByTag("HelpA")).getDialog().isShowing());
    }

    @Test
    public void playerPastTheFirstTimePagesEndsOnTheFeed() throws Exception {
        TestSupport.signIn("startup-2-a");
        // incCounter returns the value after the increment. A result of 1 shows the counter
        // started at zero for this fresh player and is now set. The same holds for
        // "ftueProfilePic" on the next line.
        assertEquals(1, APIManager.getInstance().gameService().incCounter("ftue").execute().body().getC());
        assertEquals(1, APIManager.getInstance().gameService().incCounter("ftueProfilePic").execute().body().getC());

        Activity activity = launch("startup-2-a");

        // With both counters set before the launch, the app must reach MenuActivity.
        assertEquals(MenuActivity.class, activity.getClass());
        assertTrue(shownPage(activity, (ViewPager) activity.findViewById(R.id.menu_pager)) instanceof FeedFragment);

        // The feed's help bubble, on the first visit only
        DialogFragment help = (DialogFragment) activity.getFragmentManager().findFragmentByTag("HelpB");
        // The bubble is checked through a view inside the shown dialog, not only through the
        // fragment being found.
        assertEquals(View.VISIBLE, help.getDialog().findViewById(R.id.feed_help).getVisibility());
        // A second launch of the same device must find no "HelpB" fragment. This is what makes the
        // bubble a first-visit-only bubble.
        assertNull(launch("startup-2-a").getFragmentManager().findFragmentByTag("HelpB"));
    }

    @Test
    public void namesTypedOnTheFirstTimePagesAreSentAndThePagesGoOnToTheAvatar() throws Exception {
        final AuthenticationActivity activity = (AuthenticationActivity) launch("startup-3-a");

        // The dialog's send button sends the typed name and closes the dialog
        DialogFragment helpA = (DialogFragment) activity.getFragmentManager().findFragmentByTag("HelpA");
        ((TextInput) helpA.getDialog().findViewById(R.id.name_text_input)).getEditText().setText("Ada");
        // awaitName polls Player.currentPlayer(). The dialog is checked as removed only after the
        // name has arrived.
        helpA.getDialog().findViewById(R.id.done_button).performClick();
        awaitName("Ada");
        assertNull(activity.getFragmentManager().findFragmentByTag("HelpA"));

        // The last page's button sends the name too, then opens the avatar drawing
        ViewPager pager = (ViewPager) activity.findViewById(R.id.ftue_pager);
        // Jumps straight to index 2, the third page, without a smooth scroll. The await below
        // covers the pager attaching that page's fragment.
        pager.setCurrentItem(2, false);
        TestSupport.await("last page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownPage(activity, pager) instanceof FTUEFragment3;
            }
        });
        View page = shownPage(activity, pager).getView();
        ((TextInput) page.findViewById(R.id.name_text_input)).getEditText().setText("Ada Lovelace");
        View send = page.findViewById(R.id.done_button);
        // The button is asserted enabled before it is clicked.
        assertTrue(send.isEnabled());
        send.performClick();

        // A one-element array lets the anonymous Callable hand the intent back.
        // getNextStartedActivity removes the intent it returns, so the intent is kept here rather
        // than read again.
        final Intent[] next = {null};
        TestSupport.await("avatar drawing", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        assertEquals(CreateDrawingActivity.class.getName(), next[0].getComponent().getClassName());
        // getIntExtra's default of 0 makes a missing extra fail this check.
        assertEquals(4, next[0].getIntExtra("drawing_mode_key", 0));
        awaitName("Ada Lovelace");
        // The local counter must read 1 once the last page's button has been handled.
        assertEquals(1, Player.currentPlayer().getCountersManager().getCounter("ftue"));
    }

    @Test
    public void facebookOnTheFirstTimeDialogLinksThenAnotherNewPlayerSwitchesToIt() throws Exception {
        // The stand-in's Facebook user is the same for the whole run: start with it linked to nobody
        synchronized (GameServer.store()) {
            // facebookIds maps a Facebook user id to a player id, as the lookup further down
            // shows. It is cleared while holding the store's monitor, the same lock taken around
            // it here.
            GameServer.store().facebookIds.clear();
        }
        final Activity first = launch("startup-4-a");
        // Read right after the launch, this is the player that device "startup-4-a" was signed in
        // as.
        long firstId = TestSupport.playerId();
        // SocialSteps.tap sends a raw press and release and then runs the looper for 300 ms. The
        // Facebook button is driven by touches, not by performClick.
        SocialSteps.tap(((DialogFragment) first.getFragmentManager().findFragmentByTag("HelpA")).getDialog().findViewById(R.id.fb_button));
        TestSupport.await("dialog closed after linking", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return first.getFragmentManager().findFragmentByTag("HelpA") == null;
            }
        });
        // The current Facebook user must now map to the first device's player.
        assertEquals(Long.valueOf(firstId), GameServer.store().facebookIds.get(AccessToken.getCurrentAccessToken().getUserId()));

        // On another new device the same Facebook user is refused (409) and the switch is offered
        final Activity second = launch("startup-4-b");
        SocialSteps.tap(((DialogFragment) second.getFragmentManager().findFragmentByTag("HelpA")).getDialog().findViewById(R.id.fb_button));
        TestSupport.await("switch offer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // alertText gives null until an alert with that tag is showing.
                return TestSupport.alertText(second, "DrawStoryAlert-ForceFacebookAssociation2") != null;
            }
        });
        ((DialogFragment) second.getFragmentManager().findFragmentByTag("DrawStoryAlert-ForceFacebookAssociation2"))
                .getDialog().findViewById(R.id.boolean_postive_button).performClick();
        TestSupport.await("restart after the switch", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peekNextStartedActivity leaves the intent in place, so the assertion below can
                // still take it.
                return shadowOf(second).peekNextStartedActivity() != null;
            }
        });
        assertEquals(AuthenticationActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        // Signing the second device in again must now yield the first player's id, which proves
        // the switch moved that device onto it.
        assertEquals(firstId, (long) TestSupport.signIn("startup-4-b").getId());
    }

    /** Gives the device its ANDROID_ID and starts the manifest's launcher, following what it starts. */
    private static Activity launch(String deviceId) throws Exception {
        // The server is started before every launch, including the repeated launches within one
        // test.
        TestSupport.startServer();
        Context app = RuntimeEnvironment.getApplication();
        // ANDROID_ID is set before the launch intent is followed, so that launch already runs with
        // this test's device id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        // StartApp.follow starts the launch intent and returns the activity the start-up chain
        // ends on.
        return StartApp.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The pager's page the user sees. */
    private static Fragment shownPage(Activity activity, ViewPager pager) {
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            // ViewPager keeps neighbouring pages attached to it, so the parent check alone can
            // match several fragments. The user-visible hint picks the current page out of them.
            if (fragment.getView() != null && fragment.getView().getParent() == pager && fragment.getUserVisibleHint()) {
                return fragment;
            }
        }
        // null until the page is attached, which lets the polling callers retry.
        return null;
    }

    /**
     * Polls until the locally held current player carries the name, which happens only after the
     * server has answered.
     */
    private static void awaitName(final String name) throws Exception {
        TestSupport.await("name " + name, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return name.equals(Player.currentPlayer().getName());
            }
        });
    }
}
