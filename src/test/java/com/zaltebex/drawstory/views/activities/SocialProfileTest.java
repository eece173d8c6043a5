/*
 * Checks the player's own profile: renaming in the header, drawing a new avatar, editing name and
 * bio on a separate screen, the notification toggle and the terms link. Each test opens
 * ProfileActivity for the player switchTo returned and reaches the header and rows as children of
 * the profile RecyclerView. Results are checked on the screen, on the in-memory Player and on the
 * database copy that stored reloads. Where a second activity (drawing, edit) takes over, an
 * ActivityController pauses the profile and resumes it once that activity finishes.
 */
package com.zaltebex.drawstory.views.activities;

import static com.zaltebex.drawstory.views.activities.SocialSteps.border;
import static com.zaltebex.drawstory.views.activities.SocialSteps.child;
import static com.zaltebex.drawstory.views.activities.SocialSteps.later;
import static com.zaltebex.drawstory.views.activities.SocialSteps.profileOf;
import static com.zaltebex.drawstory.views.activities.SocialSteps.switchTo;
import static com.zaltebex.drawstory.views.activities.SocialSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.DrawStoryTestRunner;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.TestSupport;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.archive.player.PlayerCache;
import com.zaltebex.drawstory.model.drawings.BitmapMemCache;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.tasks.ImageAsyncTask;
import com.zaltebex.drawstory.tasks.ImageAsyncTaskHelper;
import com.zaltebex.drawstory.views.components.TextInput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

/** Jobs 9 (name, avatar, bio) and 10 (own profile: notifications, terms). */
@RunWith(DrawStoryTestRunner.class)
public class SocialProfileTest {

    private static View header(ProfileActivity profile) {
        // Waits 100 ms before reading row 0, the header, since getChildAt only sees rows that are
        // already laid out.
        later(100);
        return ((RecyclerView) profile.findViewById(R.id.profile_fragment)).getChildAt(0);
    }

    /** Reads the player back from the database, not from the DAO's identity scope. */
    private static Player stored(long id) {
        // Clearing the session forces getPlayer to query again; Player objects the test already
        // holds keep their in-memory values.
        DrawStoryApp.getSession().clear();
        return new PlayerCache().getPlayer(id);
    }

    @Test
    public void renameInTheHeaderRefusesShortNamesCutsLongOnesAndStoresTheServersName() throws Exception {
        final Player me = switchTo("social-1-a", "First Name");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, profileOf(me)).setup().get();
        View header = header(profile);
        final EditText name = (EditText) header.findViewById(R.id.name_text_view);
        assertEquals("First Name", name.getText().toString());

        // The edit button makes the name field editable; Done on the keyboard submits it.
        header.findViewById(R.id.edit_name_button).performClick();
        name.setText("Al");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // "Al" has two letters, so nothing is sent and the field stays enabled.
        assertTrue("a name under three letters is not sent", name.isEnabled());

        name.setText("Rosalind Elsie Franklin of London");
        // The 33-character input is cut to its first 25 characters while it is typed in.
        assertEquals("Rosalind Elsie Franklin o", name.getText().toString());
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The field is disabled while the rename is being sent.
        assertFalse(name.isEnabled());
        // Waits until the in-memory player holds the name, then checks the database copy
        // separately.
        TestSupport.await("new name", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Rosalind Elsie Franklin o".equals(me.getName());
            }
        });
        assertEquals("Rosalind Elsie Franklin o", stored(me.getId()).getName());
    }

    @Test
    public void newAvatarDrawnInModeThreeIsSentAndShownInTheHeader() throws Exception {
        final Player me = switchTo("social-2-a", "Painter");
        String oldImage = me.getImage();
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class, profileOf(me)).setup();
        ProfileActivity profile = controller.get();
        // The avatar button starts the drawing screen for a result; the test captures that intent
        // and expects drawing mode 3 in it.
        header(profile).findViewById(R.id.edit_avatar_button).performClick();
        later(300);
        ShadowActivity.IntentForResult forResult = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(3, forResult.intent.getIntExtra("drawing_mode_key", 0));
        // The profile is paused while the drawing screen runs, as it would be behind it.
        controller.pause();

        final CreateDrawingActivity draw = Robolectric.buildActivity(CreateDrawingActivity.class, forResult.intent).setup().get();
        // A stroke is drawn on the canvas so there is a drawing to send.
        SocialSteps.touch(draw.findViewById(R.id.drawing_canvas), 10, 10, 60, 40, 120, 90);
        draw.findViewById(R.id.send_button).performClick();
        later(100);
        ((DialogFragment) draw.getFragmentManager().findFragmentByTag("readyToSendAlert")).getDialog()
                .findViewById(R.id.boolean_postive_button).performClick();
        later(300);
        TestSupport.await("avatar sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return draw.isFinishing();
            }
        });
        // The drawing screen finishes with result code 1111, and the same code is then handed back
        // to the profile.
        assertEquals(1111, shadowOf(draw).getResultCode());
        final String newImage = me.getImage();
        // The player's image must have changed once the avatar was sent.
        assertFalse(newImage.equals(oldImage));

        shadowOf(profile).receiveResult(forResult.intent, 1111, null);
        controller.resume();
        final ImageView avatar = (ImageView) header(profile).findViewById(R.id.profile_image_view);
        // Either a load task for the new image's address is still running, or the header shows the
        // exact bitmap cached for the new image, so the check holds at either moment.
        TestSupport.await("new avatar loading or shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ImageAsyncTask loading = ImageAsyncTaskHelper.getImageAsyncTask(avatar);
                return loading != null ? newImage.equals(loading.getUrl()) : avatar.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) avatar.getDrawable()).getBitmap() == BitmapMemCache.getInstance().cachedBitmap(newImage, 3);
            }
        });
    }

    /** Edits name and bio in EditProfileActivity, opened by the profile's button, and comes back to the profile. */
    private static void editFrom(ActivityController<ProfileActivity> profile, String name, String bio) throws Exception {
        // The edit screen is built from the intent the profile started, and the profile is paused
        // as it would be behind it.
        profile.get().findViewById(R.id.edit_profile_button).performClick();
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class,
                shadowOf(profile.pause().get()).getNextStartedActivity()).setup().get();
        ((TextInput) edit.findViewById(R.id.name_text_input)).getEditText().setText(name);
        ((TextInput) edit.findViewById(R.id.bio_text_input)).getEditText().setText(bio);
        // The home button saves the edits and closes the screen; the test waits until it is no
        // longer busy, waits another 300 ms, then asserts that it is finishing.
        edit.findViewById(R.id.home_button).performClick();
        SocialSteps.awaitNotBusy(edit);
        later(300);
        assertTrue(edit.isFinishing());
        // Resuming the profile lets its header show the saved name.
        profile.resume();
    }

    @Test
    public void editProfileFromTheProfileSendsNameAndBioAndAnEmptiedNameKeepsTheOldOne() throws Exception {
        final Player me = switchTo("social-3-a", "Old Name");
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class, profileOf(me)).setup();
        editFrom(profile, "New Name", "I draw cats");
        assertEquals("New Name", stored(me.getId()).getName());
        assertEquals("I draw cats", stored(me.getId()).getBio());
        assertEquals("New Name", ((EditText) header(profile.get()).findViewById(R.id.name_text_view)).getText().toString());

        // An emptied name is not stored, so the old name stays, while the bio is still saved.
        editFrom(profile, "", "I draw dogs");
        assertEquals("New Name", stored(me.getId()).getName());
        assertEquals("I draw dogs", stored(me.getId()).getBio());
    }

    @Test
    public void notificationToggleIsSentAndShownAndTermsOpenTheirAddress() throws Exception {
        final Player me = switchTo("social-4-a", "Quiet");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, profileOf(me)).setup().get();
        final RecyclerView list = (RecyclerView) profile.findViewById(R.id.profile_fragment);
        assertTrue(me.getNotifPrefStoryTurn());
        // Row 2 holds the notification toggles; the first one switches off story-turn
        // notifications, which start switched on.
        tap(child(list, 2).findViewById(R.id.toggle_button_1));
        TestSupport.await("story turn notifications off", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !me.getNotifPrefStoryTurn();
            }
        });
        // Once the change is applied, the toggle's border colour is ds_black.
        assertEquals(profile.getResources().getColor(R.color.ds_black), border(child(list, 2).findViewById(R.id.toggle_button_1)));

        // Row 3 holds the terms link, which opens Constants.TERMS_OF_USE with a view intent.
        child(list, 3).findViewById(R.id.terms_text_view).performClick();
        Intent terms = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals(Constants.TERMS_OF_USE, terms.getDataString());
    }
}
