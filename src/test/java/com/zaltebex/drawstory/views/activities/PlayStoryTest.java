/*
 * End-to-end Robolectric tests that play story turns through the app's screens. They cover
 * starting a story from the menu, drawing, guessing, the final turn, passing quick turns with
 * Back, refusing empty or profane input and empty drawings, and the drawing layout on a small
 * screen. Setup goes through the GameService API with several devices signed in by
 * TestSupport.signIn, and gs() is fetched after each sign-in so that its calls act for that
 * device. The screen helpers chain one activity into the next: build starts a screen from the
 * intent its predecessor started, next waits for that intent, and pick and tapFeedRow tap a row
 * and return what it opens.
 */
package com.zaltebex.drawstory.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.zaltebex.drawstory.DrawStoryTestRunner;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.TestSupport;
import com.zaltebex.drawstory.api.APIManager;
import com.zaltebex.drawstory.api.drawstory.AddFriendParams;
import com.zaltebex.drawstory.api.drawstory.CompletedStoryResponse;
import com.zaltebex.drawstory.api.drawstory.GameService;
import com.zaltebex.drawstory.api.drawstory.ProfileNameParams;
import com.zaltebex.drawstory.api.drawstory.StartStoryParams;
import com.zaltebex.drawstory.api.drawstory.StoryTurnParams;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.entities.PendingStory;
import com.zaltebex.drawstory.model.entities.PendingStoryCache;
import com.zaltebex.drawstory.model.entities.StoryTurn;
import com.zaltebex.drawstory.model.prefs.SharedPrefsManager;
import com.zaltebex.drawstory.model.social.FriendRequest;
import com.zaltebex.drawstory.views.adapters.FeedAdapter;
import com.zaltebex.drawstory.views.components.TextInput;
import com.zaltebex.drawstory.views.drawing.DrawActionStroke;
import com.zaltebex.drawstory.views.drawing.DrawData;
import com.zaltebex.drawstory.views.drawing.DrawPoint;
import com.zaltebex.drawstory.views.fragments.FeedFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** Jobs 4, 5, 6 and 21: start a story, draw, guess, complete and pass turns through the screens. */
@RunWith(DrawStoryTestRunner.class)
public class PlayStoryTest {

    /**
     * Fetched on each call rather than kept; the tests call it right after a sign-in to act as
     * that device.
     */
    private static GameService gs() {
        return APIManager.getInstance().gameService();
    }

    /** Signs the devices in, names each player after its device and makes them all friends. */
    private static long[] friends(String... devices) throws Exception {
        // The first pass signs each device in and names its player after the device, so pick can
        // find friends by name.
        long[] ids = new long[devices.length];
        for (int i = 0; i < devices.length; i++) {
            ids[i] = TestSupport.signIn(devices[i]).getId();
            gs().setProfileName(new ProfileNameParams(devices[i])).execute();
        }
        // In the second pass, each device accepts every request waiting for it and then asks every
        // later device. With a, b and c, a asks b and c, b accepts a and asks c, and c accepts
        // both, so every pair ends up as friends.
        for (int i = 0; i < devices.length; i++) {
            TestSupport.signIn(devices[i]);
            for (FriendRequest request : gs().getFriendRequests().execute().body().getInvitations()) {
                gs().acceptFriendRequest(request.getIdentifier()).execute();
            }
            for (int j = i + 1; j < devices.length; j++) {
                gs().sendfriendRequest(new AddFriendParams(ids[j])).execute();
            }
        }
        return ids;
    }

    /** Takes a turn as the device through the API, handing the story to the next player. */
    private static void apiTurn(String device, long storyId, int turn, long next) throws Exception {
        TestSupport.signIn(device);
        // Even turns carry a drawing and odd turns a phrase; turn 1 is the phrase that starts the
        // story.
        StoryTurnParams params = turn % 2 == 0 ? new StoryTurnParams(null, drawing(), next)
                : new StoryTurnParams("phrase " + turn, null, next);
        assertEquals(204, gs().takeStoryTurn(storyId, turn, params).execute().code());
    }

    private static String drawing() {
        // One black stroke of width 0.03 from (0.1, 0.1) to (0.9, 0.9), serialized and
        // Base64-encoded with flags 0.
        DrawActionStroke stroke = new DrawActionStroke();
        stroke.setWidth(0.03f);
        stroke.setRGB(0, 0, 0);
        stroke.appendPoint(new DrawPoint(0.1f, 0.1f, 1f));
        stroke.appendPoint(new DrawPoint(0.9f, 0.9f, 1f));
        DrawData data = new DrawData();
        data.addDrawAction(stroke);
        return Base64.encodeToString(data.serialize(), 0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int inputId, String text) {
        // Types into the screen's TextInput and fires Done as the keyboard would; the idle lets
        // the screen react before the test checks what it opened.
        EditText editText = ((TextInput) activity.findViewById(inputId)).getEditText();
        editText.setText(text);
        editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    private static <T extends Activity> T build(Class<T> type, Intent intent) {
        // Fails with a message when the previous screen opened nothing, and checks that the intent
        // targets the expected class before building the activity from it.
        assertNotNull("no screen was opened", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Waits until the activity opens its next screen (some open after a server reply) and returns it. */
    private static Intent next(final Activity activity) throws Exception {
        TestSupport.await("the next screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Peeks while polling so the intent stays queued, then takes it off once it is
                // there.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps the named friend's row in ChooseRecipientActivity and returns the MenuActivity it goes back to. */
    private static Intent pick(ChooseRecipientActivity activity, String name) throws Exception {
        // Only rows attached as children are searched, so the friend must be on screen; if two
        // rows match, the last one wins.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nameView = (TextView) list.getChildAt(i).findViewById(R.id.name_text_view);
            if (nameView != null && name.equals(nameView.getText().toString())) {
                row = list.getChildAt(i);
            }
        }
        assertNotNull("no row for " + name, row);
        // Tapping a friend sends the turn, and the screen goes back to the menu, which is checked
        // below.
        row.findViewById(R.id.container).performClick();
        Intent menu = next(activity);
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        return menu;
    }

    private static FeedFragment feed(MenuActivity menu) {
        // Returns the first FeedFragment among the menu's support fragments and fails the test if
        // there is none.
        for (android.support.v4.app.Fragment fragment : menu.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FeedFragment) {
                return (FeedFragment) fragment;
            }
        }
        throw new AssertionError("no feed");
    }

    /** Taps the feed's row at this position and returns the screen it opens. */
    private static Intent tapFeedRow(MenuActivity menu, int position) throws Exception {
        RecyclerView list = (RecyclerView) feed(menu).getView().findViewById(R.id.recycler_view);
        // No scrolling is done, so the row must already be laid out.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.container).performClick();
        return next(menu);
    }

    private static FeedAdapter feedAdapter(MenuActivity menu) {
        // Idles first so pending feed updates are applied before the adapter is read.
        idle();
        return (FeedAdapter) ((RecyclerView) feed(menu).getView().findViewById(R.id.recycler_view)).getAdapter();
    }

    private static int pendingPosition(MenuActivity menu, long storyId) {
        // The index among the adapter's pending stories is used by tapFeedRow as the row position,
        // so the pending turns must be the first rows of the feed.
        List<PendingStory> pending = feedAdapter(menu).getPendingStories();
        for (int i = 0; i < pending.size(); i++) {
            if (pending.get(i).getStory().getId() == storyId) {
                return i;
            }
        }
        throw new AssertionError("story " + storyId + " is not among the pending turns");
    }

    private static void draw(View canvas) {
        // A down at (10, 10), a move to (40, 30) 10 ms later and an up at (60, 50) after 20 ms
        // make one stroke; the drawing test expects exactly one action from it.
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 40, 30, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 50, 0));
    }

    @Test
    public void aStoryStartedFromTheMenuReachesTheChosenFriendsPendingTurns() throws Exception {
        // A and B are made friends so that B appears among A's recipients.
        long[] ids = friends("play-1-a", "play-1-b");
        TestSupport.signIn("play-1-a");

        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // The story button opens StartStoryActivity, and typing the phrase with Done opens the
        // recipient list.
        menu.findViewById(R.id.story_button).performClick();
        StartStoryActivity start = build(StartStoryActivity.class, shadowOf(menu).getNextStartedActivity());
        type(start, R.id.text_input, "a cat in a hat");
        ChooseRecipientActivity choose = build(ChooseRecipientActivity.class, shadowOf(start).getNextStartedActivity());
        pick(choose, "play-1-b");

        // As B, the new story is the only pending turn, and its previous turn is A's phrase at
        // sequence 1.
        TestSupport.signIn("play-1-b");
        List<PendingStory> pending = PendingStoryCache.getInstance().getPendingStories();
        assertEquals(1, pending.size());
        assertEquals("a cat in a hat", pending.get(0).getPreviousTurn().getPhrase());
        assertEquals(1, pending.get(0).getPreviousTurn().getSequenceNumber());
        assertEquals(ids[0], pending.get(0).getPreviousTurn().getPlayerId());
    }

    @Test
    public void aDrawingTurnTakenFromTheFeedReachesTheNextPlayerAsAGuess() throws Exception {
        long[] ids = friends("play-2-a", "play-2-b", "play-2-c");
        TestSupport.signIn("play-2-a");
        // A starts the story through the API and hands turn 2 to B.
        long storyId = gs().startStory(new StartStoryParams("a dog on a log", ids[1])).execute().body().getStoryId();

        TestSupport.signIn("play-2-b");
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // As B, the pending row opens the drawing screen for turn 2.
        CreateDrawingActivity drawing = build(CreateDrawingActivity.class, tapFeedRow(menu, pendingPosition(menu, storyId)));
        draw(drawing.findViewById(R.id.drawing_canvas));
        drawing.findViewById(R.id.send_button).performClick();
        ChooseRecipientActivity choose = build(ChooseRecipientActivity.class, shadowOf(drawing).getNextStartedActivity());
        Intent back = pick(choose, "play-2-c");
        // Passing a drawing on returns to the menu with action id 3, unlike the 4 that follows a
        // guess in the next test.
        assertEquals(3, back.getIntExtra("action_id_key", 0));

        TestSupport.signIn("play-2-c");
        PendingStory pending = PendingStoryCache.getInstance().getPendingStories().get(0);
        assertEquals(storyId, pending.getStory().getId());
        StoryTurn turn = pending.getPreviousTurn();
        assertEquals(2, turn.getSequenceNumber());
        assertEquals(ids[1], turn.getPlayerId());
        // The drawing is fetched from the configured images base URL plus the turn's path and then
        // decoded; its one action is the stroke drawn above.
        String url = new SharedPrefsManager().imagesBaseURLFromConf(menu) + turn.getDrawingPath();
        DrawData received = new DrawData();
        try (InputStream in = new URL(url).openStream()) {
            received.deserialize(in.readAllBytes());
        }
        assertTrue(received.isValid());
        assertEquals(1, received.getActions().size());
    }

    @Test
    public void guessesFromTheFeedCompleteTheStoryOnTheLastTurn() throws Exception {
        long[] ids = friends("play-3-a", "play-3-b", "play-3-c");
        TestSupport.signIn("play-3-a");
        long storyId = gs().startStory(new StartStoryParams("a fox in a box", ids[1])).execute().body().getStoryId();
        // B draws turn 2 through the API and hands it to C, who guesses turn 3 on screen.
        apiTurn("play-3-b", storyId, 2, ids[2]);

        TestSupport.signIn("play-3-c");
        ActivityController<MenuActivity> menuController = Robolectric.buildActivity(MenuActivity.class).setup();
        MenuActivity menu = menuController.get();
        final GuessDrawingActivity guess = build(GuessDrawingActivity.class, tapFeedRow(menu, pendingPosition(menu, storyId)));
        // The guess is typed only once the drawing has loaded as a bitmap.
        TestSupport.await("the drawing", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) guess.findViewById(R.id.drawing_image_view)).getDrawable() instanceof BitmapDrawable;
            }
        });
        type(guess, R.id.text_input, "a fox");
        ChooseRecipientActivity choose = build(ChooseRecipientActivity.class, shadowOf(guess).getNextStartedActivity());
        Intent back = pick(choose, "play-3-a");
        assertEquals(4, back.getIntExtra("action_id_key", 0));
        // back in the menu, the feed drops the turn just taken
        menuController.newIntent(back);
        // The intent is delivered to the running menu, and 500 ms of looper time lets the feed
        // drop the turn just taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, feedAdapter(menu).getPendingStories().size());

        // turns 4 to 8 alternate between A and B; A hands turn 8 to C
        for (int turn = 4; turn <= 8; turn++) {
            // The next player is ids[(turn + 1) % 2] except at turn 8: turn 4 goes to B, 5 to A, 6
            // to B, 7 to A and 8 to C, whose turn 9 is then the last.
            apiTurn(turn % 2 == 0 ? "play-3-a" : "play-3-b", storyId, turn, turn == 8 ? ids[2] : ids[(turn + 1) % 2]);
        }
        TestSupport.signIn("play-3-c");
        final FeedAdapter feedAdapter = feedAdapter(menu);
        // The menu is still showing, so the feed is refreshed by hand to pick up turn 8.
        feed(menu).onRefresh();
        TestSupport.await("the refreshed turns", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return feedAdapter.getPendingStories().size() == 1;
            }
        });
        assertEquals(8, feedAdapter.getPendingStories().get(0).getPreviousTurn().getSequenceNumber());
        GuessDrawingActivity last = build(GuessDrawingActivity.class, tapFeedRow(menu, pendingPosition(menu, storyId)));
        // Turn 9 is final, so the guess goes straight back to the menu without a recipient screen.
        type(last, R.id.text_input, "the end");
        back = next(last);
        assertEquals(MenuActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(4, back.getIntExtra("action_id_key", 0));

        CompletedStoryResponse completed = gs().completedStory(storyId).execute().body();
        // The completed story lists nine turns; index 2 is C's guess for turn 3 and index 8 is the
        // last guess.
        assertEquals(9, completed.getTurns().size());
        assertEquals("a fox", completed.getTurns().get(2).getPhrase());
        assertEquals("the end", completed.getTurns().get(8).getPhrase());
        assertTrue(completed.getStory().getFd() > 0);
    }

    @Test
    public void quickTurnsLeftWithBackArePassedOnAndLeaveTheFeed() throws Exception {
        // B is the device under test; C only takes turn 2 of the second story.
        long me = TestSupport.signIn("play-4-b").getId();
        long other = TestSupport.signIn("play-4-c").getId();
        TestSupport.signIn("play-4-a");
        // drawn waits for B's drawing at turn 2, and guessed, after C's drawing, waits for B's
        // guess at turn 3.
        long drawn = gs().startStory(new StartStoryParams("a bee in a tree", me)).execute().body().getStoryId();
        long guessed = gs().startStory(new StartStoryParams("a bug in a rug", other)).execute().body().getStoryId();
        apiTurn("play-4-c", guessed, 2, me);
        TestSupport.signIn("play-4-b");

        // Quick turns are switched on through remote config defaults; the finally block switches
        // them off again so later tests are not affected.
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>singletonMap("pro_quick_turn", true));
        try {
            ActivityController<MenuActivity> menuController = Robolectric.buildActivity(MenuActivity.class).setup();
            MenuActivity menu = menuController.get();
            // The order is asserted, so the quick-turn row must offer drawn first and then
            // guessed.
            for (long storyId : new long[] {drawn, guessed}) {
                // the quick-turn row follows the pending turns
                Intent intent = tapFeedRow(menu, feedAdapter(menu).getPendingStories().size());
                assertTrue(intent.getBooleanExtra("quick_turn", false));
                assertEquals(storyId, intent.getLongExtra("story_id_key", 0));
                Class<? extends Activity> type = storyId == drawn ? CreateDrawingActivity.class : GuessDrawingActivity.class;
                Activity turn = build(type, intent);

                // Back on a quick turn passes it: the screen finishes and returns to the menu with
                // STORY_PASSED.
                turn.onBackPressed();
                Intent back = next(turn);
                assertTrue(turn.isFinishing());
                assertEquals(Constants.STORY_PASSED, back.getIntExtra("action_id_key", 0));
                menuController.newIntent(back);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                // After the menu handles the intent, the passed story is no longer pending in the
                // feed.
                for (PendingStory story : feedAdapter(menu).getPendingStories()) {
                    assertFalse(story.getStory().getId() == storyId);
                }
            }
        } finally {
            FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>singletonMap("pro_quick_turn", false));
        }
        // The server no longer lists either story among B's pending turns.
        for (PendingStory story : gs().pendingStories().execute().body().getPendingStories().getItems()) {
            assertFalse(story.getStory().getId() == drawn || story.getStory().getId() == guessed);
        }
    }

    @Test
    public void emptyAndProfanePhrasesAndGuessesAndEmptyDrawingsAreRefused() throws Exception {
        // For empty text each screen must open nothing, and a profane text must also show the
        // profanity alert.
        TestSupport.signIn("play-5-a");
        StartStoryActivity start = Robolectric.buildActivity(StartStoryActivity.class).setup().get();
        type(start, R.id.text_input, "");
        assertNull(shadowOf(start).getNextStartedActivity());
        type(start, R.id.text_input, "you bastard");
        assertNull(shadowOf(start).getNextStartedActivity());
        assertNotNull(TestSupport.alertText(start, "DrawStoryAlert-Profanity"));

        // A drawing turn at sequence 2 is built from JSON with Gson and passed in the intent, so
        // the guess screen opens without a server story.
        StoryTurn drawn = new Gson().fromJson("{\"sequenceNumber\":2,\"playerId\":1,\"drawingPath\":\"none.mavx\"}", StoryTurn.class);
        Intent intent = new Intent().putExtra("story_turn_key", drawn).putExtra("story_id_key", 1L);
        GuessDrawingActivity guess = Robolectric.buildActivity(GuessDrawingActivity.class, intent).setup().get();
        type(guess, R.id.text_input, "");
        assertNull(shadowOf(guess).getNextStartedActivity());
        type(guess, R.id.text_input, "Arse");
        assertNull(shadowOf(guess).getNextStartedActivity());
        assertNotNull(TestSupport.alertText(guess, "DrawStoryAlert-Profanity"));

        StoryTurn phrase = new Gson().fromJson("{\"sequenceNumber\":1,\"playerId\":1,\"phrase\":\"a cat\"}", StoryTurn.class);
        // Built with the extras the drawing screen reads; send is then pressed with no stroke on
        // the canvas.
        intent = new Intent().putExtra("drawing_mode_key", 1).putExtra("story_turn_key", phrase).putExtra("story_id_key", 1L);
        CreateDrawingActivity drawing = Robolectric.buildActivity(CreateDrawingActivity.class, intent).setup().get();
        drawing.findViewById(R.id.send_button).performClick();
        idle();
        assertNull(shadowOf(drawing).getNextStartedActivity());
        // Sending an empty canvas shows the not_drawn toast instead of opening a screen.
        assertEquals(drawing.getString(R.string.not_drawn), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Y coordinate of the view's top within its window, so views in different parents can be
     * compared.
     */
    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void onASmallPhoneTheDrawingGivesWayToTheToolsAndColours() throws Exception {
        TestSupport.signIn("play-6-a");
        // A long phrase, which takes more room above the canvas.
        StoryTurn phrase = new Gson().fromJson("{\"sequenceNumber\":1,\"playerId\":1,\"phrase\":\"a big cat in a hat sitting on a red mat\"}", StoryTurn.class);
        Intent intent = new Intent().putExtra("drawing_mode_key", 1).putExtra("story_turn_key", phrase).putExtra("story_id_key", 1L);
        CreateDrawingActivity drawing = Robolectric.buildActivity(CreateDrawingActivity.class, intent).setup().get();
        idle();

        View canvas = drawing.findViewById(R.id.drawing_canvas);
        View colours = drawing.findViewById(R.id.more_colors_button);
        // The canvas keeps some height and ends above the draw button, and the more-colors button
        // ends above the toolbar, so nothing overlaps.
        assertTrue(canvas.getHeight() > 0);
        assertTrue(top(canvas) + canvas.getHeight() <= top(drawing.findViewById(R.id.draw_button)));
        assertTrue(top(colours) + colours.getHeight() <= top(drawing.findViewById(R.id.tool_bar_layout)));
    }
}
