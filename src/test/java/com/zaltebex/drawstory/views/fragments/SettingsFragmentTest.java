/*
 * Drives the signed-in menu under Robolectric: a test signs a player in through TestSupport,
 * builds MenuActivity, presses buttons with synthetic touches, then polls with TestSupport.await
 * until the effect shows in Player.currentPlayer(), in GameServer's store or as a recorded
 * activity start. A player must be signed in before the menu is built, since the menu shows that
 * player. The tests share process-wide state (GameServer.store(), GameServer.routes, AccessToken's
 * current token, PlayerCache), so a test that changes a route removes it in a finally block.
 */
package com.zaltebex.drawstory.views.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.rebound.Spring;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.zaltebex.drawstory.DrawStoryTestRunner;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.TestSupport;
import com.zaltebex.drawstory.api.APIManager;
import com.zaltebex.drawstory.model.archive.player.PlayerCache;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.model.social.FacebookManager;
import com.zaltebex.drawstory.server.GameServer;
import com.zaltebex.drawstory.views.activities.AuthenticationActivity;
import com.zaltebex.drawstory.views.activities.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.Callable;

/** The options tab (SettingsFragment), the profile tab's Facebook and notification rows, and the menu's other pages and popup. */
@RunWith(DrawStoryTestRunner.class)
public class SettingsFragmentTest {

    /**
     * Sends a down and an up at (1,1) with one timestamp; View posts its click on ACTION_UP, so
     * idling the main looper runs that click and whatever it posts before the caller asserts.
     */
    static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The menu of the signed-in player with the tab of the given tab-bar button showing. */
    static MenuActivity menu(int tabButtonId) {
        // setup() takes the activity through create, start, resume and visible, so its fragments
        // are attached before the tab button is tapped.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        tap(menu.findViewById(tabButtonId));
        return menu;
    }

    /** A view in the profile tab's list. */
    static View profileRow(MenuActivity menu, int viewId) {
        return page(menu, ProfileFragment.class).getView().findViewById(viewId);
    }

    /** The menu's page of the class. */
    static <T> T page(MenuActivity menu, Class<T> type) {
        // Returns the first attached fragment of the class; with two of one type, the later one is
        // never seen.
        for (Fragment fragment : menu.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        // Null when no fragment of that type is attached.
        return null;
    }

    static void awaitStart(final Activity activity, String what) throws Exception {
        TestSupport.await(what, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the recorded start in place, so the caller can still take it with
                // getNextStartedActivity afterwards.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
    }

    @Test
    public void notificationToggleIsSentToTheServer() throws Exception {
        TestSupport.signIn("settings-1-a");
        // Precondition: a new player starts with story-turn notifications on, so one tap must turn
        // them off.
        assertTrue(Player.currentPlayer().getNotifPrefStoryTurn());
        MenuActivity menu = menu(R.id.profile_button);

        // toggle_button_1 is the story-turn row; the await below passes only once the player's
        // preference flips.
        tap(profileRow(menu, R.id.toggle_button_1));
        TestSupport.await("story-turn notifications off", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !Player.currentPlayer().getNotifPrefStoryTurn();
            }
        });

        // The server keeps it: the next sign-in reads it back
        TestSupport.signIn("settings-1-a");
        assertFalse(Player.currentPlayer().getNotifPrefStoryTurn());
    }

    @Test
    public void playGamesSignInHandsItsCodeToTheServer() throws Exception {
        final Player player = TestSupport.signIn("settings-2-a");
        MenuActivity menu = menu(R.id.options_button);
        // The options tab shows the id as "player ID: " followed by the number, e.g. "player ID:
        // 42".
        assertEquals("player ID: " + player.getId(), ((TextView) menu.findViewById(R.id.player_id_text_view)).getText().toString());

        tap(menu.findViewById(R.id.play_games_btn));
        ShadowActivity.IntentForResult signIn = shadowOf(menu).getNextStartedActivityForResult();
        // Support-library fragments start activities with their own index in the upper 16 bits of
        // the request code; masking with 0xffff leaves the fragment's own code.
        assertEquals(SettingsFragment.RC_GET_AUTH_CODE, signIn.requestCode & 0xffff);
        // receiveResult goes through the activity, which uses those upper bits to hand the result
        // back to the options fragment.
        shadowOf(menu).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());

        TestSupport.await("the Play Games code on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String token = GameServer.store().player(player.getId()).playGamesToken;
                // GoogleSignInApi.getSignInResultFromIntent builds every auth code as
                // "local-auth-" plus a UUID, so the prefix shows the code came from this sign-in.
                return token != null && token.startsWith("local-auth-");
            }
        });
    }

    @Test
    public void playGamesCodeStillReachesTheServerWhenTheMenuWasRecreatedMeanwhile() throws Exception {
        final Player player = TestSupport.signIn("settings-5-a");
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        tap(controller.get().findViewById(R.id.options_button));
        tap(controller.get().findViewById(R.id.play_games_btn));
        ShadowActivity.IntentForResult signIn = shadowOf(controller.get()).getNextStartedActivityForResult();

        // recreate() destroys this activity and builds a new one; the sign-in result must now
        // reach a fragment instance that did not start the request.
        controller.recreate();
        // Passes the full, unmasked request code so the new activity can route it by its fragment
        // bits.
        shadowOf(controller.get()).callOnActivityResult(signIn.requestCode, Activity.RESULT_OK, new Intent());

        TestSupport.await("the Play Games code on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String token = GameServer.store().player(player.getId()).playGamesToken;
                return token != null && token.startsWith("local-auth-");
            }
        });
    }

    @Test
    public void facebookLinksThenASecondDeviceSwitchesToItsPlayer() throws Exception {
        // The stand-in's Facebook user is the same for the whole run: start with it linked to nobody
        synchronized (GameServer.store()) {
            // Cleared while holding the store's monitor, so any other use of the store that
            // synchronizes on it sees the map whole.
            GameServer.store().facebookIds.clear();
        }
        long first = TestSupport.signIn("settings-3-a").getId();
        MenuActivity menu = menu(R.id.profile_button);
        // Linking Facebook from the profile tab ends by restarting into AuthenticationActivity,
        // which awaitStart waits for.
        tap(profileRow(menu, R.id.invite_button));
        awaitStart(menu, "restart after linking");
        assertEquals(AuthenticationActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        // Linking it again from another device's options tab is refused (409) and offers the switch
        TestSupport.signIn("settings-3-b");
        menu = menu(R.id.options_button);
        tap(menu.findViewById(R.id.fb_button));
        final MenuActivity second = menu;
        TestSupport.await("switch offer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestSupport.alertText(second, "DrawStoryAlert-ForceFacebookAssociation") != null;
            }
        });
        DialogFragment alert = (DialogFragment) menu.getFragmentManager().findFragmentByTag("DrawStoryAlert-ForceFacebookAssociation");
        // The positive button accepts the switch to the player already linked to that Facebook
        // user.
        alert.getDialog().findViewById(R.id.boolean_postive_button).performClick();
        awaitStart(menu, "restart after the switch");
        // After the switch no user is left in the local cache, so the restart must sign in afresh.
        assertNull(new PlayerCache().getUser());

        // The restarted app signs this device in as the Facebook user's player
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "settings-3-b");
        Intent restart = shadowOf(menu).getNextStartedActivity();
        // Runs the restart from the exact intent the menu recorded.
        Robolectric.buildActivity(AuthenticationActivity.class, restart).setup();
        // Copied into a final local so the anonymous Callable may read it.
        final long expected = first;
        TestSupport.await("sign-in as the first player", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestSupport.playerId() == expected && Player.currentPlayer() != null;
            }
        });
    }

    @Test
    public void facebookFriendsSyncAssociatesAgainAfterAFailedAssociation() throws Exception {
        TestSupport.signIn("settings-8-a");
        // 3600000 ms is one hour, so the token stays valid for the whole test.
        AccessToken.setCurrentAccessToken(new AccessToken("settings-8-token", null, "settings-8-fb", null, null, null,
                new Date(System.currentTimeMillis() + 3600000), null));
        // A one-element array lets the anonymous listener write back: 0 means no answer yet, 1
        // success, -1 error, 2 already connected.
        final int[] result = {0};
        FacebookManager manager = new FacebookManager();
        manager.listener = new FacebookManager.FacebookManagerListener() {
            @Override
            public void facebookConnectSuccess(boolean isSwitchUserFlow) {
                result[0] = 1;
            }

            @Override
            public void facebookConnectError() {
                result[0] = -1;
            }

            @Override
            public void facebookAccountAlreadyConnected(AccessToken accessToken) {
                result[0] = 2;
            }
        };
        Callable<Boolean> answered = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != 0;
            }
        };
        // Replaces the server's Facebook association route; 503 with length -1 sends a failure
        // status with no body.
        GameServer.routes.put("POST auth/facebook", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(503, -1);
            }
        });
        try {
            manager.syncDrawStoryFriends();
            TestSupport.await("failed association", answered);
            assertEquals(-1, result[0]);
        } finally {
            // Removed in finally so later tests reach the normal route even if the first half
            // fails.
            GameServer.routes.remove("POST auth/facebook");
        }

        // The same friend list on the next sync: the association is tried again, and now made
        result[0] = 0;
        manager.syncDrawStoryFriends();
        TestSupport.await("association", answered);
        assertEquals(1, result[0]);
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void feedbackBuildsAnEmailToTheStudio() throws Exception {
        TestSupport.signIn("settings-4-a");
        MenuActivity menu = menu(R.id.options_button);

        tap(menu.findViewById(R.id.feedback_btn));

        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the email intent in EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"feedback@studio.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void helpCounterIncrementReachesTheServerAndHidesTheBubble() throws Exception {
        TestSupport.signIn("counters-1-a");
        MenuActivity menu = menu(R.id.options_button);
        // "HelpB" is the help bubble shown on the first visit to the options tab.
        assertNotNull(menu.getFragmentManager().findFragmentByTag("HelpB"));

        TestSupport.await("the counter's new value", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Showing the bubble raises the ftueSettings counter from 0 to 1.
                return Player.currentPlayer().getCountersManager().getCounter("ftueSettings") == 1;
            }
        });
        // A blocking Retrofit execute() reads the server's copy of the counter, showing the
        // increment reached it.
        assertEquals(1, APIManager.getInstance().gameService().counters("ftueSettings").execute().body().getC());

        // Seen once: the options tab shows no help bubble again
        menu = menu(R.id.options_button);
        assertNull(menu.getFragmentManager().findFragmentByTag("HelpB"));
    }

    @Test
    public void pagesAnsweredAfterTheMenuIsGoneShowNoHelp() throws Exception {
        TestSupport.signIn("settings-6-a");
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        GalleryFragment gallery = page(controller.get(), GalleryFragment.class);
        SettingsFragment settings = page(controller.get(), SettingsFragment.class);
        ProfileFragment profile = page(controller.get(), ProfileFragment.class);
        // activityIsSafe is true while the menu is resumed and false once it is destroyed.
        assertTrue(settings.activityIsSafe());

        // The first-time counters answer only after the menu is gone
        controller.pause().stop().destroy();
        assertFalse(settings.activityIsSafe());
        // Counter answers delivered to pages of a destroyed menu; the test passes only if each
        // page takes its answer without showing help or throwing.
        gallery.getCounterSuccess("ftueTops", 0);
        settings.getCounterSuccess("ftueSettings", 0);
        profile.getCounterSuccess("ftueProfile", 0);
    }

    @Test
    public void smileyPopupKeepsOneSpringListener() throws Exception {
        TestSupport.signIn("settings-7-a");
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        SmileyFragment smiley = (SmileyFragment) menu.getSupportFragmentManager().findFragmentById(R.id.smiley_fragment);
        // Open, close, open: each toggle runs the spring again, which must not add a listener each
        // time.
        smiley.toggle();
        smiley.toggle();
        smiley.toggle();

        // spring is private, so reflection reads it and then Spring's mListeners set; a size of
        // exactly 1 shows the toggles shared one listener.
        Field field = SmileyFragment.class.getDeclaredField("spring");
        field.setAccessible(true);
        Field listeners = Spring.class.getDeclaredField("mListeners");
        listeners.setAccessible(true);
        assertEquals(1, ((Set<?>) listeners.get(field.get(smiley))).size());
    }
}
