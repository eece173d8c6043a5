/*
 * Robolectric tests for the screen that shows a finished story, driven through the real activities
 * after a full nine-turn story is played through the GameService API. completedStory signs in two
 * players and alternates their turns, then either openFromGallery or a push intent reaches the
 * story screen by way of MenuActivity, and open waits for its rows. The helpers share the fields
 * menu, controller and list, so open must run before row, text, tool or awaitText can use them.
 * Taps go through touch dispatch, and each helper idles the main looper so posted UI work has run
 * before the assertions.
 */
package com.zaltebex.drawstory.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltebex.drawstory.DrawStoryTestRunner;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.TestSupport;
import com.zaltebex.drawstory.api.APIManager;
import com.zaltebex.drawstory.api.drawstory.AddCommentParams;
import com.zaltebex.drawstory.api.drawstory.FinalStoryTurnParams;
import com.zaltebex.drawstory.api.drawstory.GameService;
import com.zaltebex.drawstory.api.drawstory.StartStoryParams;
import com.zaltebex.drawstory.api.drawstory.StoryTurnParams;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.archive.comments.Comment;
import com.zaltebex.drawstory.model.entities.AbstractEntity;
import com.zaltebex.drawstory.model.entities.GalleryCache;
import com.zaltebex.drawstory.model.entities.StoryCache;
import com.zaltebex.drawstory.views.adapters.FeedAdapter;
import com.zaltebex.drawstory.views.adapters.ViewHolderComment;
import com.zaltebex.drawstory.views.components.BorderedImageView;
import com.zaltebex.drawstory.views.components.BorderedToggleButton;
import com.zaltebex.drawstory.views.components.TextInput;
import com.zaltebex.drawstory.views.drawing.DrawData;
import com.zaltebex.drawstory.views.fragments.FeedFragment;
import com.zaltebex.drawstory.views.fragments.GalleryFragment;
import com.zaltebex.drawstory.views.fragments.ReportFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(DrawStoryTestRunner.class)
public class CompletedStoryActivityTest {

    /**
     * Phrase of turn 1; the tests read it back from row 0 to check that the turns were loaded.
     */
    private static final String FIRST_PHRASE = "a cat on a hat";

    /**
     * Set by openFromGallery or by the push test; fragment looks up its fragments here.
     */
    private MenuActivity menu;
    /**
     * Set by open; sheet reads controller.get(), so after recreate it sees the new activity
     * instance.
     */
    private ActivityController<CompletedStoryActivity> controller;
    /**
     * Turn list of the story screen, set by open and read by row, text and awaitText.
     */
    private RecyclerView list;
    /**
     * Player A's service, kept from before B signs in so that the comment test can still add
     * comments as A.
     */
    private GameService playerA;
    /**
     * Compared with the player id that a comment's avatar opens, since A writes those comments.
     */
    private long playerAId;

    /**
     * Service from the APIManager singleton; completedStory calls this right after each sign-in to
     * get that player's service.
     */
    private static GameService gs() {
        return APIManager.getInstance().gameService();
    }

    /**
     * Runs the tasks queued on the main looper, so handlers posted by clicks or replies have run
     * before the next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Players a and b play a whole story through the app's GameService; the app is b's after. */
    private long completedStory(String prefix) throws Exception {
        // Each service is taken right after its own sign-in; A's id is also kept in playerAId for
        // the avatar check.
        long aId = playerAId = TestSupport.signIn(prefix + "-a").getId();
        playerA = gs();
        long bId = TestSupport.signIn(prefix + "-b").getId();
        GameService playerB = gs();
        // A fresh DrawData, serialized and Base64-encoded with flags 0, is sent for every drawing
        // turn.
        String drawing = Base64.encodeToString(new DrawData().serialize(), 0);
        // A takes turn 1 by starting the story and hands it to B.
        long storyId = playerA.startStory(new StartStoryParams(FIRST_PHRASE, bId)).execute().body().getStoryId();
        // Even turns are drawings by B handed back to A, and odd turns are phrases by A handed to
        // B: turn 2 is B's drawing, turn 3 is A's "phrase 3", and so on up to B's drawing at turn
        // 8, each answered with 204.
        for (int turn = 2; turn <= 8; turn++) {
            boolean even = turn % 2 == 0;
            assertEquals(204, (even ? playerB : playerA).takeStoryTurn(storyId, turn, new StoryTurnParams(
                    even ? null : "phrase " + turn, even ? drawing : null, even ? aId : bId)).execute().code());
        }
        // Turn 9 is A's final phrase, which ends the story with turns 1 to 9.
        assertEquals(204, playerA.takeFinalStoryTurn(storyId, 9, new FinalStoryTurnParams("the end")).execute().code());
        return storyId;
    }

    /**
     * Returns the first fragment of the type in the menu's support fragment manager and fails the
     * test if there is none.
     */
    private <T> T fragment(Class<T> type) {
        for (Fragment fragment : menu.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Opens the menu, waits for the featured tab's grid and taps the story in it. */
    private CompletedStoryActivity openFromGallery(long storyId) throws Exception {
        // setup takes the menu through create, start and resume, so its gallery fragment has a
        // view to search.
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        final RecyclerView grid = (RecyclerView) fragment(GalleryFragment.class).getView().findViewById(R.id.recycler_view);
        TestSupport.await("gallery", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getItemCount() > 0;
            }
        });
        // The story's grid position is taken as its index among the gallery cache's ids, so the
        // grid order must follow that cache.
        int position = GalleryCache.getInstance().cachedAbstractEntityIds().indexOf(storyId);
        // Scrolling and idling lay out the holder at that position;
        // findViewHolderForAdapterPosition returns null for rows that are not bound.
        grid.scrollToPosition(position);
        idle();
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The tap only records the started intent; open builds the story screen from it.
        return open(shadowOf(menu).getNextStartedActivity());
    }

    /** Starts the story screen and waits for its 9 turns and tools row. */
    private CompletedStoryActivity open(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(CompletedStoryActivity.class, intent).setup();
        CompletedStoryActivity activity = controller.get();
        list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        TestSupport.await("turns", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Ten rows are awaited: the nine turns at positions 0 to 8 and the tools row at 9,
                // where tool looks; comments start at 10.
                return list.getAdapter().getItemCount() >= 10;
            }
        });
        return activity;
    }

    /**
     * Waits until the row exists and holds this comment text, since comments arrive after the
     * turns.
     */
    private void awaitText(final int position, final String text) throws Exception {
        TestSupport.await(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() > position && text.equals(text(position, R.id.comment_text_view));
            }
        });
    }

    private View row(int position) {
        // Scrolling first binds the row; without it, a row below the visible area has no holder
        // and the next line throws.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int viewId) {
        View view = row(position).findViewById(viewId);
        // Phrase rows hold a TextInput wrapping an EditText, while comment rows hold a plain
        // TextView, so both kinds are read.
        return view instanceof TextInput ? ((TextInput) view).getEditText().getText().toString()
                : ((TextView) view).getText().toString();
    }

    private static void tap(View view) {
        // A down and an up at (1, 1) with the same time make a click through the view's touch
        // handling rather than through performClick; the idle lets the posted result run.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /**
     * The tool buttons sit in the row at position 9, after the nine turns.
     */
    private View tool(int id) {
        return row(9).findViewById(id);
    }

    private static int borderColor(View button) throws Exception {
        // The border color is read from the declared borderColor field by reflection; renaming
        // that field makes this throw NoSuchFieldException.
        java.lang.reflect.Field field = BorderedToggleButton.class.getDeclaredField("borderColor");
        field.setAccessible(true);
        return field.getInt(button);
    }

    private static void comment(EditText input, String text) {
        // Sets the text and fires the Done action as the keyboard would, then idles so the send
        // starts.
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    @Test
    public void aGalleryStoryOpensWithItsTurns() throws Exception {
        long storyId = completedStory("cs-1");

        openFromGallery(storyId);

        // Nine turns plus the tools row, with no comments yet.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(FIRST_PHRASE, text(0, R.id.phrase_text_input));
        // Row 1 is turn 2, B's drawing.
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.drawing_image_view).getVisibility());
        // Row 8 is turn 9, the final phrase.
        assertEquals("the end", text(8, R.id.phrase_text_input));
    }

    @Test
    public void aStoryFromAPushIsFetchedFromTheServer() throws Exception {
        long storyId = completedStory("cs-2");
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class)
                .putExtra("action_id_key", Constants.PUSH_ACTION_STORY_COMPLETE).putExtra("story_id_key", storyId);
        // MenuActivity reads the push extras and is expected to open the story screen from them.
        menu = Robolectric.buildActivity(MenuActivity.class, push).setup().get();
        final Intent[] started = new Intent[1];
        TestSupport.await("story screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll takes the next started intent off the shadow, so any screen other than
                // the story screen is skipped.
                started[0] = shadowOf(menu).getNextStartedActivity();
                return started[0] != null && started[0].getComponent().getClassName().endsWith("CompletedStoryActivity");
            }
        });
        // As when the push comes before the feed or the gallery has the story.
        StoryCache.getInstance().clearCache();

        // With the cache emptied, the turns that open waits for must come from the server.
        open(started[0]);

        assertEquals(FIRST_PHRASE, text(0, R.id.phrase_text_input));
        assertEquals("the end", text(8, R.id.phrase_text_input));
    }

    @Test
    public void likeThenUnlikeAndAnEarlierLikeIsToldApart() throws Exception {
        final long storyId = completedStory("cs-3");
        final CompletedStoryActivity activity = openFromGallery(storyId);
        // The like button's border turns this color when the story is liked; the waits compare
        // against it.
        final int pink = activity.getResources().getColor(R.color.ds_pink);

        tap(tool(R.id.likeButton));
        TestSupport.await("liked", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return borderColor(tool(R.id.likeButton)) == pink;
            }
        });
        // Both the server and the local StoryCache hold the like.
        assertTrue(gs().completedStory(storyId).execute().body().isLike());
        assertTrue(StoryCache.getInstance().cachedStory(storyId).getLike());

        tap(tool(R.id.likeButton));
        TestSupport.await("unliked", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return borderColor(tool(R.id.likeButton)) != pink;
            }
        });
        assertFalse(gs().completedStory(storyId).execute().body().isLike());

        // Liked meanwhile elsewhere: the server answers 409, which the screen tells as such.
        assertEquals(201, gs().likeEntity(storyId).execute().code());
        // The screen still shows the story as unliked, so this tap sends a like that the server
        // refuses.
        tap(tool(R.id.likeButton));
        TestSupport.await("409", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getString(R.string.already_liked_story).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void commentsArePagedAndAnAddedOneIsListed() throws Exception {
        long storyId = completedStory("cs-4");
        // Eleven comments by A, one more than the screen shows at first.
        for (int n = 1; n <= 11; n++) {
            assertEquals(200, playerA.addEntityComment(storyId, new AddCommentParams("comment " + n)).execute().code());
        }
        CompletedStoryActivity activity = openFromGallery(storyId);

        // The newest ten, oldest of them first, under a "Show More" row that loads the older ones.
        awaitText(20, "comment 11");
        // Turns and tools take positions 0 to 9, so Show More sits at 10 and comments 2 to 11 fill
        // 11 to 20.
        assertEquals("Show More", text(10, R.id.comment_text_view));
        assertEquals("comment 2", text(11, R.id.comment_text_view));
        // Loading comment 1 puts it at 10 in place of Show More, giving 10 + 11 = 21 rows.
        row(10).findViewById(R.id.comment_container).performClick();
        awaitText(10, "comment 1");
        assertEquals(21, list.getAdapter().getItemCount());
        assertEquals("comment 11", text(20, R.id.comment_text_view));

        // Each comment loads its author's avatar, and a tap on it opens the author's profile.
        TestSupport.await("the author's avatar", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((BorderedImageView) row(20).findViewById(R.id.avatar_image_view)).getImageView().getDrawable() != null;
            }
        });
        tap(row(20).findViewById(R.id.avatar_image_container));
        // idleFor moves the looper clock on by 200 ms, so delayed work from the tap also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(OtherProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(playerAId, profile.getLongExtra("player_id_key", 0));
        // Rebound as the "Show More" row, as when recycled, the row no longer opens that author.
        ViewHolderComment holder = (ViewHolderComment) list.findViewHolderForAdapterPosition(20);
        holder.bindComment(new Comment(-1L, "Show More", -1L, ""), null);
        tap(holder.itemView.findViewById(R.id.avatar_image_container));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // An empty comment is not sent; a written one is, and is listed last.
        EditText input = ((TextInput) activity.findViewById(R.id.text_input)).getEditText();
        // The empty comment must not be sent; the server count of 12 below confirms this.
        comment(input, "");
        comment(input, "lovely hat");
        // The new comment becomes the last row, at 21, after the 21 rows seen before.
        awaitText(21, "lovely hat");
        assertEquals(22, list.getAdapter().getItemCount());
        // The input is cleared once the comment has been sent.
        assertEquals("", input.getText().toString());
        // Eleven comments from A plus the new one; the empty one added nothing.
        assertEquals(12, gs().entityComments(storyId, 20, null).execute().body().getComments().getItems().size());
    }

    @Test
    public void shareAsksForStorageThenSendsTheStoryImage() throws Exception {
        long storyId = completedStory("cs-5");
        final CompletedStoryActivity activity = openFromGallery(storyId);

        // The more button starts the share, which first asks for storage permission.
        tap(tool(R.id.more_button));
        TestSupport.await("permission request", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).getLastRequestedPermission() != null;
            }
        });
        // 1000 is the request code the screen uses, and the same code is handed back below.
        assertEquals(1000, shadowOf(activity).getLastRequestedPermission().requestCode);

        // The permission is granted in the shadow application before the result is delivered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The device's pictures: the first image put in the media store is written here.
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        // Registering the stream makes writes to that URI land in image, so the test can check
        // that bytes were written.
        shadowOf(activity.getContentResolver()).registerOutputStream(
                Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), image);
        // The callback is called directly, since no system permission dialog runs.
        activity.onRequestPermissionsResult(1000, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        final Intent[] chooser = new Intent[1];
        TestSupport.await("share chooser", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                chooser[0] = shadowOf(activity).getNextStartedActivity();
                return chooser[0] != null && Intent.ACTION_CHOOSER.equals(chooser[0].getAction());
            }
        });
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue(image.size() > 0);
    }

    @Test
    public void aReportedStoryLeavesTheFeed() throws Exception {
        final long storyId = completedStory("cs-6");
        openFromGallery(storyId);
        // The menu from openFromGallery stays alive, so its feed adapter can be checked after the
        // report.
        final FeedAdapter feed = (FeedAdapter) ((RecyclerView) fragment(FeedFragment.class).getView()
                .findViewById(R.id.recycler_view)).getAdapter();
        TestSupport.await("feed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return inFeed(feed, storyId);
            }
        });

        // Opens the report sheet and taps its second button, which precedes the confirmation.
        tap(tool(R.id.report_button));
        tap(sheet().getDialog().findViewById(R.id.button_2));
        // Turned before the confirmation comes up, the screen shows the sheet again.
        controller.recreate();
        // One second of looper time lets the delayed work of the new instance run, so the sheet is
        // shown again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // recreate made a new activity, and the later checks must use this one.
        final CompletedStoryActivity activity = controller.get();
        tap(sheet().getDialog().findViewById(R.id.button_2));
        // Sent to the background before the confirmation comes up, the screen shows it on return.
        controller.pause().stop().saveInstanceState(new Bundle());
        // Looper time passes while the screen is stopped; the confirmation must wait for the
        // resume.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.restart().resume();
        idle();
        // The confirmation is an android.app.DialogFragment tagged Alert-Report in the framework
        // fragment manager, not in the support manager that holds the sheet.
        DialogFragment alert = (DialogFragment) activity.getFragmentManager().findFragmentByTag("Alert-Report");
        alert.getDialog().findViewById(R.id.boolean_postive_button).performClick();

        TestSupport.await("report", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The screen finishes once the report is accepted.
                return activity.isFinishing();
            }
        });
        idle();
        // The reported story was dropped from the feed of the menu still alive below.
        assertFalse(inFeed(feed, storyId));
        assertEquals(activity.getString(R.string.report_thank_you), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Looks in whatever activity the controller holds at that moment, so it works both before and
     * after recreate.
     */
    private ReportFragment sheet() {
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ReportFragment) {
                return (ReportFragment) fragment;
            }
        }
        throw new AssertionError("no report sheet");
    }

    /**
     * Linear scan of the feed items, matched by identifier.
     */
    private static boolean inFeed(FeedAdapter feed, long storyId) {
        for (AbstractEntity entity : feed.feedItems()) {
            if (entity.getIdentifier() == storyId) {
                return true;
            }
        }
        return false;
    }
}
