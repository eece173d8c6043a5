/*
 * Drives the status screens against GameServer. The tests cover posting a drawing from the menu,
 * opening a status by id, liking, commenting, reposting and starring into favourites. They also
 * cover the error toasts for a missing status and for a refused comment, and the horizontal
 * centring of the share image's text. Apart from the first test, statuses are created directly
 * through the game service by postStatus, which reads the new id back from the player's social
 * feed, so each screen test opens a known status. The helpers run the main looper by hand. touch
 * sends raw motion events because the toggle buttons and the canvas read touches rather than
 * clicks. Server replies arrive asynchronously, so most checks poll through TestSupport.await.
 */
package com.zaltebex.drawstory.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.zaltebex.drawstory.DrawStoryTestRunner;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.TestSupport;
import com.zaltebex.drawstory.api.APIManager;
import com.zaltebex.drawstory.api.drawstory.ProfileNameParams;
import com.zaltebex.drawstory.api.drawstory.StatusUpdateParams;
import com.zaltebex.drawstory.model.archive.feed.FeedItem;
import com.zaltebex.drawstory.server.GameServer;
import com.zaltebex.drawstory.views.adapters.StatusAdapter;
import com.zaltebex.drawstory.views.components.BorderedToggleButton;
import com.zaltebex.drawstory.views.components.TextDisplay;
import com.zaltebex.drawstory.views.components.TextInput;
import com.zaltebex.drawstory.views.drawing.DrawActionStroke;
import com.zaltebex.drawstory.views.drawing.DrawData;
import com.zaltebex.drawstory.views.drawing.DrawPoint;
import com.zaltebex.drawstory.views.drawing.StatusShareImageFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Jobs 16 (post a status), 8 (view, like, comment, repost a status) and 14 (favourites). */
@RunWith(DrawStoryTestRunner.class)
public class StatusTest {

    private static void idle() {
        // Runs the tasks already due on the main looper without moving the clock on, unlike
        // idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a button of the status screen's tools row, scrolled into view. */
    private static void tap(StatusActivity status, int buttonId) {
        ((RecyclerView) status.findViewById(R.id.recycler_view)).scrollToPosition(1);
        // The scroll only takes effect after a layout pass, so the looper is run before the button
        // is looked up.
        idle();
        // Two identical points at (5, 5) make a press followed by a release at the same spot.
        touch(status.findViewById(buttonId), 5, 5, 5, 5);
    }

    /** A press and release, as BorderedToggleButton and DrawingCanvas read them. */
    private static void touch(View view, float... xys) {
        long t = SystemClock.uptimeMillis();
        // The points come in x, y pairs. The first pair becomes ACTION_DOWN, the last ACTION_UP
        // and any in between ACTION_MOVE, with event times t, t+2, t+4 because i steps by 2. For
        // (10,10, 60,40, 120,90) that gives a down at (10,10), a move at (60,40) and an up at
        // (120,90). A single pair only ever sends a down, which is why callers repeat the point to
        // get a release.
        for (int i = 0; i < xys.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xys.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, xys[i], xys[i + 1], 0));
        }
        idle();
    }

    private static void type(Activity activity, String text) {
        EditText editText = ((TextInput) activity.findViewById(R.id.text_input)).getEditText();
        editText.setText(text);
        // Sends the keyboard's done action, which is what submits the comment. The idle then runs
        // the work it posts.
        editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    /** The on-screen row of the list whose text view shows the text, or null. */
    private static View row(RecyclerView list, int textViewId, String text) {
        idle();
        // Only attached children are searched, so the list is scrolled to its last item first,
        // where the newest rows such as added comments appear.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView textView = (TextView) list.getChildAt(i).findViewById(textViewId);
            if (textView != null && text.equals(textView.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // null makes awaitRow poll again until the reply has been shown.
        return null;
    }

    private static void awaitRow(final RecyclerView list, final int textViewId, final String text) throws Exception {
        TestSupport.await("row " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(list, textViewId, text) != null;
            }
        });
    }

    /** Toggled buttons get a pink border, untoggled ones a black one. */
    private static int border(Activity activity, int buttonId) throws Exception {
        // borderColor is private, so it is read by reflection and compared with a resolved colour
        // resource.
        Field field = BorderedToggleButton.class.getDeclaredField("borderColor");
        field.setAccessible(true);
        return field.getInt(activity.findViewById(buttonId));
    }

    private static void awaitBorder(final Activity activity, final int buttonId, final int colorId) throws Exception {
        TestSupport.await("border of " + buttonId, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Resolves the colour resource to an int so it can be compared with the field
                // directly.
                return border(activity, buttonId) == activity.getResources().getColor(colorId);
            }
        });
    }

    /** Posts a one-stroke status through the server API and returns its id from the player's feed. */
    private static long postStatus(String text) throws Exception {
        // Builds a single blue stroke, 8 wide, from (0.1, 0.1) to (0.9, 0.9). It is serialised and
        // Base64-encoded with flags 0, which is Base64.DEFAULT.
        DrawActionStroke stroke = new DrawActionStroke();
        stroke.setRGB(0, 0, 255);
        stroke.setWidth(8);
        stroke.appendPoint(new DrawPoint(0.1f, 0.1f, 1f));
        stroke.appendPoint(new DrawPoint(0.9f, 0.9f, 1f));
        DrawData data = new DrawData();
        data.addDrawAction(stroke);
        String drawing = Base64.encodeToString(data.serialize(), 0);
        APIManager.getInstance().gameService().statusUpdate(new StatusUpdateParams(text, drawing)).execute();
        // The raw body is parsed, and the id is taken from the first feed item whose "status" text
        // matches. Status texts must therefore differ for one player within a test.
        JSONArray items = new JSONObject(APIManager.getInstance().gameService().socialFeed((String) null)
                .execute().body().string()).getJSONObject("feed").getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            if (text.equals(items.getJSONObject(i).optString("status"))) {
                return items.getJSONObject(i).getLong("id");
            }
        }
        // Fails the test at once rather than returning a made-up id.
        throw new AssertionError("status not in feed: " + text);
    }

    private static StatusActivity openStatus(Intent intent, final String text) throws Exception {
        // setup() creates, starts and resumes the activity. The status itself loads afterwards, so
        // the method waits until its text is displayed.
        final StatusActivity activity = Robolectric.buildActivity(StatusActivity.class, intent).setup().get();
        TestSupport.await("status " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View display = activity.findViewById(R.id.status_text_input);
                // The view may not exist until the status reply has been bound, hence the null
                // check.
                return display != null && text.equals(((TextDisplay) display).getTextView().getText().toString());
            }
        });
        return activity;
    }

    private static StatusActivity openStatus(long statusId, String text) throws Exception {
        return openStatus(new Intent().putExtra("status_id_key", statusId), text);
    }

    @Test
    public void postedStatusDrawingShowsInTheFeedAndOpensTheStatusScreen() throws Exception {
        TestSupport.signIn("status-1-a");
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // The status button starts the drawing screen for a result, and that result is delivered
        // back to the menu further down.
        menu.findViewById(R.id.status_button).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(2, forResult.intent.getIntExtra("drawing_mode_key", 0));

        final CreateDrawingActivity draw = Robolectric.buildActivity(CreateDrawingActivity.class, forResult.intent).setup().get();
        draw.findViewById(R.id.send_button).performClick();
        // Sending with nothing drawn must not bring up the confirmation alert.
        assertNull("nothing drawn, nothing sent", draw.getFragmentManager().findFragmentByTag("readyToSendAlert"));
        // Draws a three-point stroke on the canvas: press, one move, release.
        touch(draw.findViewById(R.id.drawing_canvas), 10, 10, 60, 40, 120, 90);
        ((TextInput) draw.findViewById(R.id.phrase_text_input)).getEditText().setText("out in the sun");
        draw.findViewById(R.id.send_button).performClick();
        // Lets the alert fragment's transaction run before it is looked up.
        idle();
        DialogFragment alert = (DialogFragment) draw.getFragmentManager().findFragmentByTag("readyToSendAlert");
        alert.getDialog().findViewById(R.id.boolean_postive_button).performClick();
        // Moves the clock on 250 ms for steps the drawing screen posts with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        TestSupport.await("status posted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return draw.isFinishing();
            }
        });
        // 1112 is the result code the drawing screen finishes with. The same code is then handed
        // to the menu.
        assertEquals(1112, shadowOf(draw).getResultCode());

        // The feed must then show the new status row.
        shadowOf(menu).receiveResult(forResult.intent, 1112, null);
        RecyclerView feed = (RecyclerView) menu.findViewById(R.id.recycler_view);
        awaitRow(feed, R.id.status_text_view, "out in the sun");
        // A row opens its status through its container view.
        row(feed, R.id.status_text_view, "out in the sun").findViewById(R.id.container).performClick();
        Intent open = shadowOf(menu).getNextStartedActivity();
        assertEquals(StatusActivity.class.getName(), open.getComponent().getClassName());
        openStatus(open, "out in the sun");
    }

    @Test
    public void statusShowsItsAuthorAndIsLikedCommentedAndReposted() throws Exception {
        TestSupport.signIn("status-2-a");
        // The name is set on the server, then the device signs in again so the local player also
        // carries "Sunny".
        APIManager.getInstance().gameService().setProfileName(new ProfileNameParams("Sunny")).execute();
        TestSupport.signIn("status-2-a");
        long statusId = postStatus("beach day");
        StatusActivity status = openStatus(statusId, "beach day");
        RecyclerView list = (RecyclerView) status.findViewById(R.id.recycler_view);
        assertEquals("Sunny", ((TextView) status.findViewById(R.id.name_text_view)).getText().toString());
        // The player tag reacts to touches. The 250 ms idle covers its delayed start of
        // ProfileActivity.
        touch(status.findViewById(R.id.player_tag), 5, 5, 5, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(ProfileActivity.class.getName(), shadowOf(status).getNextStartedActivity().getComponent().getClassName());

        tap(status, R.id.likeButton);
        // Two taps must move the border from pink back to black, checking that a like toggles in
        // both directions.
        awaitBorder(status, R.id.likeButton, R.color.ds_pink);
        tap(status, R.id.likeButton);
        awaitBorder(status, R.id.likeButton, R.color.ds_black);

        // An empty comment is typed first. The item count of 3, checked after the one real
        // comment, covers that it added no row.
        type(status, "");
        type(status, "what a view");
        awaitRow(list, R.id.comment_text_view, "what a view");
        assertEquals(3, list.getAdapter().getItemCount());
        // A fresh StatusActivity must load the comment from the server, not from the first
        // screen's state.
        StatusActivity reopened = openStatus(statusId, "beach day");
        awaitRow((RecyclerView) reopened.findViewById(R.id.recycler_view), R.id.comment_text_view, "what a view");

        tap(status, R.id.repostButton);
        TestSupport.await("repost", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The repost is checked only through the toast it shows.
                return "Status shared".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void starredStatusIsListedInFavouritesUntilUnstarred() throws Exception {
        TestSupport.signIn("status-3-a");
        long statusId = postStatus("my cat");
        StatusActivity status = openStatus(statusId, "my cat");

        tap(status, R.id.star_button);
        awaitBorder(status, R.id.star_button, R.color.ds_pink);
        status.findViewById(R.id.favourites_button).performClick();
        // The favourites button opens the favourites of the signed-in player.
        Intent intent = shadowOf(status).getNextStartedActivity();
        assertEquals(TestSupport.playerId(), intent.getLongExtra("player_id_key", 0));
        FavouritesActivity favourites = Robolectric.buildActivity(FavouritesActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) favourites.findViewById(R.id.recycler_view);
        awaitRow(list, R.id.status_text_view, "my cat");
        row(list, R.id.status_text_view, "my cat").findViewById(R.id.container).performClick();
        // Tapping the row must open the status with the same id.
        assertEquals(statusId, shadowOf(favourites).getNextStartedActivity().getLongExtra("status_id_key", 0));

        tap(status, R.id.star_button);
        awaitBorder(status, R.id.star_button, R.color.ds_black);
        // After unstarring, a fresh FavouritesActivity is built from the same intent and must list
        // nothing once its request is done.
        final FavouritesActivity emptied = Robolectric.buildActivity(FavouritesActivity.class, intent).setup().get();
        TestSupport.await("favourites answered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return emptied.getFragmentManager().findFragmentByTag("Smiley-Dialog") == null;
            }
        });
        assertEquals(0, ((RecyclerView) emptied.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void missingStatusShowsAnError() throws Exception {
        TestSupport.signIn("status-4-a");
        // No status has id -5, so the load has to end in the generic error toast.
        final StatusActivity status = Robolectric.buildActivity(StatusActivity.class,
                new Intent().putExtra("status_id_key", -5L)).setup().get();
        TestSupport.await("error", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return status.getString(R.string.something_went_wrong).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareImageCentresTheStatusText() throws Exception {
        // NATIVE graphics mode makes Robolectric draw real pixels into the Bitmap, which the pixel
        // scan below needs.
        TestSupport.signIn("status-5-a");
        long statusId = postStatus("out in the sun");
        StatusActivity status = openStatus(statusId, "out in the sun");
        FeedItem item = ((StatusAdapter) ((RecyclerView) status.findViewById(R.id.recycler_view)).getAdapter()).getStatus();
        final Bitmap[] image = new Bitmap[1];
        // onImageError does nothing, so an error shows up as the await below timing out.
        new StatusShareImageFactory().generateBitmap(item, new StatusShareImageFactory.StatusImageFactoryCallback() {
            @Override
            public void onImageReady(Bitmap bitmap) {
                image[0] = bitmap;
            }

            @Override
            public void onImageError() {
            }
        });
        TestSupport.await("share image", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image[0] != null;
            }
        });

        // The text's ink, below the drawing, is as far from the left edge as from the right.
        int left = image[0].getWidth();
        // left starts at the width and right at 0, so each non-white pixel can only narrow the
        // margins. For a width of 600 with ink from x=200 to x=399, the left margin is 200 and the
        // right margin is 600-1-399 = 200.
        int right = 0;
        for (int x = 0; x < image[0].getWidth(); x++) {
            // Only the band of rows from 285 to 309 is scanned.
            for (int y = 285; y < 310; y++) {
                if (image[0].getPixel(x, y) != Color.WHITE) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
        }
        // The two margins may differ by up to 10 pixels.
        assertEquals(image[0].getWidth() - 1 - right, left, 10);
    }

    @Test
    public void commentTheServerRefusesShowsAnError() throws Exception {
        TestSupport.signIn("status-6-a");
        long statusId = postStatus("rainy day");
        final StatusActivity status = openStatus(statusId, "rainy day");
        // GameServer.routes is static, so this 403 handler (-1 means no body) would stay in place
        // for later tests. The finally block removes it whether or not the await passes.
        GameServer.routes.put("POST entities/comments", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(403, -1);
            }
        });
        try {
            type(status, "so wet");
            TestSupport.await("error", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return status.getString(R.string.something_went_wrong).equals(ShadowToast.getTextOfLatestToast());
                }
            });
        } finally {
            GameServer.routes.remove("POST entities/comments");
        }
    }
}
