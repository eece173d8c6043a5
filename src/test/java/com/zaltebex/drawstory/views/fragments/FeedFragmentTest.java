/*
 * Exercises the feed tab of MenuActivity against the local GameServer. token() signs players in
 * and records each token with its player id, and TestSupport.as then acts as any of them to start
 * stories, take turns, befriend and post statuses before the viewer signs in and the feed opens.
 * Assertions poll the adapter's item count with await and rows(), then reach rows through
 * holder(), which scrolls and idles so the view holder exists. One test replaces the "GET feed"
 * route to feed failures to SocialFeedPresenter through a recording IFeedView proxy. Native
 * graphics mode lets awaitDrawing read real pixels from the decoded drawings.
 */
package com.zaltebex.drawstory.views.fragments;

import static com.zaltebex.drawstory.TestSupport.as;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.zaltebex.drawstory.DrawStoryTestRunner;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.StartApp;
import com.zaltebex.drawstory.TestSupport;
import com.zaltebex.drawstory.api.core.NPSession;
import com.zaltebex.drawstory.api.drawstory.AddFriendParams;
import com.zaltebex.drawstory.api.drawstory.GameService;
import com.zaltebex.drawstory.api.drawstory.StartStoryParams;
import com.zaltebex.drawstory.api.drawstory.StatusUpdateParams;
import com.zaltebex.drawstory.api.drawstory.StoryTurnParams;
import com.zaltebex.drawstory.presenters.implementations.SocialFeedPresenter;
import com.zaltebex.drawstory.server.GameServer;
import com.zaltebex.drawstory.views.activities.CompletedStoryActivity;
import com.zaltebex.drawstory.views.activities.CreateDrawingActivity;
import com.zaltebex.drawstory.views.activities.GuessDrawingActivity;
import com.zaltebex.drawstory.views.activities.MenuActivity;
import com.zaltebex.drawstory.views.activities.StatusActivity;
import com.zaltebex.drawstory.views.adapters.FeedAdapter;
import com.zaltebex.drawstory.views.adapters.ViewHolderCompletedStory;
import com.zaltebex.drawstory.views.adapters.ViewHolderPendingStory;
import com.zaltebex.drawstory.views.adapters.ViewHolderStatus;
import com.zaltebex.drawstory.views.drawing.DrawActionStroke;
import com.zaltebex.drawstory.views.drawing.DrawData;
import com.zaltebex.drawstory.views.drawing.DrawPoint;
import com.zaltebex.drawstory.views.interfaces.IFeedView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import retrofit2.Response;

@RunWith(DrawStoryTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedFragmentTest {

    /**
     * The activity, feed and list fields are set by openFeed and read by rows() and holder().
     */
    private MenuActivity activity;
    private FeedFragment feed;
    private RecyclerView list;

    @Test
    public void pendingTurnsShowAsRowsAndOpenTheirTurnScreens() throws Exception {
        String other = token("feed-1-o");
        String viewer = token("feed-1-v");
        // token(viewer) signed the viewer in last, so playerId() here is the viewer's id.
        long viewerId = TestSupport.playerId();
        // The viewer starts a story for the other player, who draws turn 2 back to the viewer,
        // leaving the viewer a guess. The second story leaves the viewer a drawing turn.
        long guessStory = as(viewer).startStory(new StartStoryParams("a cat", id(other))).execute().body().getStoryId();
        long drawStory = as(other).startStory(new StartStoryParams("a dog", viewerId)).execute().body().getStoryId();
        ok(as(other).takeStoryTurn(guessStory, 2, new StoryTurnParams(null, drawing(), viewerId)).execute());
        // The viewer signs in again so the feed loads as the viewer.
        TestSupport.signIn("feed-1-v");

        openFeed();
        await("two pending turns", rows(2));

        RecyclerView.ViewHolder first = holder(0);
        assertTrue(first instanceof ViewHolderPendingStory);
        awaitDrawing(first);
        first.itemView.performClick();
        Intent guess = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuessDrawingActivity.class.getName(), guess.getComponent().getClassName());
        assertEquals(guessStory, guess.getLongExtra("story_id_key", 0));
        // The drawing address is the server's asset path for the story and turn. Story 7 gives
        // .../7-2.mavx.
        assertEquals("http://127.0.0.1:8089/assets/drawings/" + guessStory + "-2.mavx", guess.getStringExtra("drawing_key"));

        // The second row is the drawing turn. It opens CreateDrawingActivity with that story's id
        // and drawing_mode_key 1.
        holder(1).itemView.performClick();
        Intent draw = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateDrawingActivity.class.getName(), draw.getComponent().getClassName());
        assertEquals(drawStory, draw.getLongExtra("story_id_key", 0));
        assertEquals(1, draw.getIntExtra("drawing_mode_key", 0));

        // A reported pending story leaves the list.
        Intent reported = new Intent("PendingStoryReportedBroadcast").putExtra("story_id_key", drawStory);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(reported);
        await("reported story removed", rows(1));
    }

    @Test
    public void socialFeedShowsStoriesAndFriendsStatusesAndRefreshAddsNew() throws Exception {
        String other = token("feed-2-o");
        String viewer = token("feed-2-v");
        long viewerId = TestSupport.playerId();
        befriend(viewer, other, viewerId);
        long story = as(viewer).startStory(new StartStoryParams("a cat", id(other))).execute().body().getStoryId();
        // Turns alternate. Even turns are the other player's drawings for the viewer, and odd
        // turns are the viewer's phrases for the other player. Turn 9 names no next player, and
        // the story then shows as completed.
        for (int turn = 2; turn <= 9; turn++) {
            boolean othersTurn = turn % 2 == 0;
            GameService service = as(othersTurn ? other : viewer);
            StoryTurnParams params = othersTurn ? new StoryTurnParams(null, drawing(), viewerId)
                    : new StoryTurnParams("phrase " + turn, null, turn < 9 ? id(other) : null);
            ok(service.takeStoryTurn(story, turn, params).execute());
        }
        // The other player is a friend by now, so this status appears in the viewer's feed.
        ok(as(other).statusUpdate(new StatusUpdateParams("hello", drawing())).execute());
        TestSupport.signIn("feed-2-v");

        openFeed();
        await("status and story", rows(2));
        assertTrue(holder(0) instanceof ViewHolderStatus);
        assertEquals(id(other), ((ViewHolderStatus) holder(0)).getPlayerTag().getPlayerId());
        assertEquals("hello", ((TextView) holder(0).itemView.findViewById(R.id.status_text_view)).getText().toString());
        assertTrue(holder(1) instanceof ViewHolderCompletedStory);
        awaitDrawing(holder(0));
        awaitDrawing(holder(1));

        holder(0).itemView.performClick();
        assertEquals(StatusActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        holder(1).itemView.performClick();
        Intent completed = shadowOf(activity).getNextStartedActivity();
        assertEquals(CompletedStoryActivity.class.getName(), completed.getComponent().getClassName());
        assertEquals(story, completed.getLongExtra("story_id_key", 0));

        // Pull to refresh brings a new turn and a new status.
        ok(as(other).startStory(new StartStoryParams("a bird", viewerId)).execute());
        ok(as(other).statusUpdate(new StatusUpdateParams("again", drawing())).execute());
        as(viewer);
        feed.onRefresh();
        // The new pending turn is at 0 and the new status at 1, followed by the earlier status and
        // story, for 4 rows.
        await("refreshed turn and status", rows(4));
        assertTrue(holder(0) instanceof ViewHolderPendingStory);
        assertEquals("again", ((TextView) holder(1).itemView.findViewById(R.id.status_text_view)).getText().toString());

        // A reported completed story leaves the feed.
        Intent reported = new Intent("CompletedStoryReportedBroadcast").putExtra("story_id_key", story);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(reported);
        await("reported story removed", rows(3));
    }

    @Test
    public void reachingTheEndOfTheFeedLoadsTheNextPage() throws Exception {
        String other = token("feed-3-o");
        String viewer = token("feed-3-v");
        befriend(viewer, other, TestSupport.playerId());
        // 23 statuses: the first page holds 20, and scrolling to row 19 loads the last 3. "status
        // 0", the oldest, ends last, so the feed runs newest first.
        for (int i = 0; i < 23; i++) {
            ok(as(other).statusUpdate(new StatusUpdateParams("status " + i, drawing())).execute());
        }
        TestSupport.signIn("feed-3-v");

        openFeed();
        await("first page", rows(20));
        list.scrollToPosition(19);
        await("second page", rows(23));
        assertEquals("status 0", ((TextView) holder(22).itemView.findViewById(R.id.status_text_view)).getText().toString());
    }

    @Test
    public void watchingTheMoreTurnsAdBringsMorePendingStories() throws Exception {
        String other = token("feed-4-o");
        String viewer = token("feed-4-v");
        long viewerId = TestSupport.playerId();

        openFeed();
        // The more-turns card is a child fragment of the feed. It starts in the TapForMoreTurns
        // state.
        MoreTurnsFragment moreTurns = (MoreTurnsFragment) feed.getChildFragmentManager().findFragmentById(R.id.more_turns_fragment);
        assertEquals(MoreTurnsFragment.MoreTurnsState.TapForMoreTurns, moreTurns.getMoreTurnsState());

        // A turn handed to the viewer meanwhile comes back with the rewarded stories.
        long story = as(other).startStory(new StartStoryParams("a fish", viewerId)).execute().body().getStoryId();
        as(viewer);
        View card = moreTurns.getView();
        // A down at time 0 and an up at time 10 at the same point make a tap on the card. The
        // rewarded fetch then adds the pending story.
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        await("rewarded pending story", rows(1));
        assertEquals(story, ((FeedAdapter) list.getAdapter()).getPendingStories().get(0).getStory().getId());
    }

    @Test
    public void turnPushedWhileTheFeedShowsIsAddedWithoutARefresh() throws Exception {
        String other = token("feed-5-o");
        String viewer = token("feed-5-v");

        openFeed();
        StartApp.settle(activity);
        // The pushed message below carries this story's id, and the feed adds the row without a
        // refresh.
        long story = as(other).startStory(new StartStoryParams("a frog", id(viewer))).execute().body().getStoryId();
        as(viewer);
        TestSupport.push("message", "Your turn!", "action", "1", "storyId", String.valueOf(story));
        await("pushed turn", rows(1));
    }

    @Test
    public void feedPageAndRefreshThatFailAreReportedToTheView() throws Exception {
        TestSupport.signIn("feed-6-v");
        final List<String> calls = new ArrayList<>();
        // The proxy records each IFeedView call by method name. It returns false for boolean
        // methods and null otherwise.
        IFeedView view = (IFeedView) Proxy.newProxyInstance(IFeedView.class.getClassLoader(), new Class<?>[]{IFeedView.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        calls.add(method.getName());
                        return method.getReturnType() == boolean.class ? false : null;
                    }
                });
        // The connection drops before any reply
        GameServer.routes.put("GET feed", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Closing the exchange without reply headers makes the client's call fail.
                exchange.close();
            }
        });
        try {
            // A fetch and a refresh, each with a null argument, each report fetchFeedFailed once,
            // for 2 calls.
            new SocialFeedPresenter(view).fetchFeed(null);
            new SocialFeedPresenter(view).refreshFeed(null);
            await("both failures reported", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return calls.size() == 2;
                }
            });
            assertEquals(Arrays.asList("fetchFeedFailed", "fetchFeedFailed"), calls);

            // A refusal that handleGenericError leaves to the view is a failure too
            GameServer.routes.put("GET feed", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    // A 403 with no body makes the refresh call handleGenericError and then
                    // fetchFeedFailed, taking the count from 2 to 4.
                    exchange.sendResponseHeaders(403, -1);
                }
            });
            new SocialFeedPresenter(view).refreshFeed(null);
            await("refusal reported", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return calls.size() == 4;
                }
            });
            assertEquals(Arrays.asList("handleGenericError", "fetchFeedFailed"), calls.subList(2, 4));
        } finally {
            // The route is removed even if an await fails, so later tests reach the normal feed.
            GameServer.routes.remove("GET feed");
        }
    }

    @Test
    public void quickTurnRowComesAndGoesWithTheRemoteSetting() throws Exception {
        token("feed-7-v");
        openFeed();
        Intent activated = new Intent("FirebaseRemoteConfigValuesActivited");

        // With the default set to true, the activation broadcast makes the feed show the
        // quick-turn row. The finally block restores false even on failure, and the second
        // broadcast then removes the row.
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>singletonMap("pro_quick_turn", true));
        try {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(activated);
            await("quick-turn row", rows(1));
        } finally {
            FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>singletonMap("pro_quick_turn", false));
        }
        LocalBroadcastManager.getInstance(activity).sendBroadcast(activated);
        await("quick-turn row gone", rows(0));
    }

    // ---------------------------------------------------------------- helpers

    private static final Map<String, Long> IDS = new HashMap<>();

    /** Signs the device in; returns its token, for acting as that player through as(). */
    private static String token(String device) throws Exception {
        TestSupport.signIn(device);
        // The id is read straight after signIn, so it belongs to this device.
        IDS.put(NPSession.getInstance().tokenKey, TestSupport.playerId());
        return NPSession.getInstance().tokenKey;
    }

    private static long id(String token) {
        return IDS.get(token);
    }

    private static void ok(Response<?> response) {
        // The failure message carries the HTTP status code.
        assertTrue("HTTP " + response.code(), response.isSuccessful());
    }

    private static void befriend(String viewer, String other, long viewerId) throws Exception {
        // The other player sends a request and the viewer accepts the first pending invitation.
        // This assumes the request just sent is the only one.
        ok(as(other).sendfriendRequest(new AddFriendParams(viewerId)).execute());
        long request = as(viewer).getFriendRequests().execute().body().getInvitations().get(0).getIdentifier();
        ok(as(viewer).acceptFriendRequest(request).execute());
    }

    /** A drawing as CreateDrawingActivity sends it: one red stroke, serialised DrawData in base64. */
    private static String drawing() {
        DrawActionStroke stroke = new DrawActionStroke();
        stroke.setRGB(255, 0, 0);
        stroke.setWidth(0.1f);
        // Ten points along y 0.5 from x 0 to 0.9 draw a red horizontal line through the middle.
        // That is the line awaitDrawing looks for.
        for (int i = 0; i < 10; i++) {
            stroke.appendPoint(new DrawPoint(0.1f * i, 0.5f, 1f));
        }
        DrawData data = new DrawData();
        data.addDrawAction(stroke);
        // Flag 0 is Base64.DEFAULT.
        return Base64.encodeToString(data.serialize(), 0);
    }

    private void openFeed() throws Exception {
        // After setup, the looper is idled so the fragments are attached. If several FeedFragments
        // were present, the last one found would be kept.
        activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FeedFragment) {
                feed = (FeedFragment) fragment;
            }
        }
        list = (RecyclerView) feed.getView().findViewById(R.id.recycler_view);
    }

    private Callable<Boolean> rows(final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Used as an await condition and polled until the adapter's item count equals the
                // expected number.
                return list.getAdapter().getItemCount() == count;
            }
        };
    }

    private RecyclerView.ViewHolder holder(int position) {
        // Scrolling first and idling 50 ms lets the row be laid out, so its holder can be found.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder;
    }

    private static void await(String what, Callable<Boolean> condition) throws Exception {
        TestSupport.await(what, condition);
    }

    /** The row's drawing, fetched from the asset address of the start reply and decoded from DrawData. */
    private static void awaitDrawing(RecyclerView.ViewHolder holder) throws Exception {
        // Waits for a decoded bitmap. The centre lies on the red stroke, while a quarter of the
        // way down lies off it, on the white background.
        final ImageView image = (ImageView) holder.itemView.findViewById(R.id.drawing_image_view);
        await("drawing", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Drawable drawable = image.getDrawable();
                return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null;
            }
        });
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(Color.RED, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
        assertEquals(Color.WHITE, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 4));
    }
}
