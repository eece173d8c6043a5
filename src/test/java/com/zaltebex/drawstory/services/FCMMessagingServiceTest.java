/*
 * Drives a push from end to end. TestSupport.push hands FCM data to FCMMessagingService, the test
 * reads the notification it posts, then taps it by starting AuthenticationActivity with the
 * notification's saved intent. Each launched activity is followed by waiting for the next intent
 * it starts, through the menu to the screen that the push names. Every player signs in against the
 * local GameServer with its own device string, and the tapped device is set as ANDROID_ID so that
 * the launcher signs the same player in.
 */
package com.zaltebex.drawstory.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.zaltebex.drawstory.DrawStoryTestRunner;
import com.zaltebex.drawstory.TestSupport;
import com.zaltebex.drawstory.api.APIManager;
import com.zaltebex.drawstory.api.drawstory.GameService;
import com.zaltebex.drawstory.api.drawstory.ProfileNameParams;
import com.zaltebex.drawstory.api.drawstory.StartStoryParams;
import com.zaltebex.drawstory.model.entities.FriendCache;
import com.zaltebex.drawstory.views.activities.AuthenticationActivity;
import com.zaltebex.drawstory.views.activities.CreateDrawingActivity;
import com.zaltebex.drawstory.views.activities.MenuActivity;
import com.zaltebex.drawstory.views.activities.OtherProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(DrawStoryTestRunner.class)
public class FCMMessagingServiceTest {

    /** Waits for the activity to start another one and returns its intent. */
    private static Intent next(final Activity activity) throws Exception {
        // The wait uses peek, which leaves the intent queued; get then takes it, so a later wait
        // sees only newer starts.
        TestSupport.await("an activity started by " + activity.getClass().getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps the push's notification: the launcher signs the device in and opens the menu; returns what the menu opens. */
    private static Intent tapNotification(String device) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification's PendingIntent holds the intent that a tap would send;
        // each test posts one push before tapping.
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // A tap must lead to the launcher activity, not straight to the target screen.
        assertEquals(AuthenticationActivity.class.getName(), tap.getComponent().getClassName());
        // The launcher signs in whichever device ANDROID_ID names, so setting it picks the player
        // who received the push.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, device);
        // setup() creates, starts and resumes the launcher, which then signs the device in and
        // starts the menu.
        Intent menu = next(Robolectric.buildActivity(AuthenticationActivity.class, tap).setup().get());
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        // The menu gets the launcher's intent unchanged, so whatever the launcher put into it
        // reaches the menu.
        return next(Robolectric.buildActivity(MenuActivity.class, menu).setup().get());
    }

    /** Signs the device in as a player who has been through the first-time pages; returns the id. */
    private static long pastTheFirstTimePages(String device) throws Exception {
        // The counters below go through the game service as it stands after this sign-in.
        long id = TestSupport.signIn(device).getId();
        GameService gs = APIManager.getInstance().gameService();
        // Each first-time counter is raised once, synchronously, which marks those pages as seen
        // for this player.
        gs.incCounter("ftue").execute();
        gs.incCounter("ftueProfilePic").execute();
        return id;
    }

    @Test
    public void storyTurnPushOpensThePendingStory() throws Exception {
        // B has been through the first-time pages; A starts a story and hands it to B
        long b = pastTheFirstTimePages("push-1-b");
        // A signs in second, so the game service acts as A when the story is started.
        TestSupport.signIn("push-1-a");
        // The story is handed to B's id; execute() blocks, and the story id in the reply is what
        // the push carries.
        long storyId = APIManager.getInstance().gameService()
                .startStory(new StartStoryParams("a fish in a tree", b)).execute().body().getStoryId();

        // The push reaches B's device
        TestSupport.push("message", "Your turn!", "action", "1", "storyId", String.valueOf(storyId));

        Context app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only one notification exists at this point, so index 0 is the story push, and its
        // content text is the message value.
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Your turn!", shadowOf(notification).getContentText().toString());

        // The tap signs B in, opens the menu, which fetches the story and opens its drawing turn
        Intent turn = tapNotification("push-1-b");
        assertEquals(CreateDrawingActivity.class.getName(), turn.getComponent().getClassName());
        // The turn intent carries the same story id under story_id_key; 0 is the default if that
        // extra is missing.
        assertEquals(storyId, turn.getLongExtra("story_id_key", 0));
    }

    @Test
    public void followerPushOpensTheFollowersProfile() throws Exception {
        long follower = TestSupport.signIn("push-2-f").getId();
        // The name is set while the game service still acts as the follower, so the profile opened
        // later can show it.
        APIManager.getInstance().gameService().setProfileName(new ProfileNameParams("Fen Follower")).execute();
        // B's device has never stored the follower
        FriendCache.getInstance().clearCache();
        // B signs in only after the clear, so the follower's name must come from the server when
        // the menu handles the push.
        pastTheFirstTimePages("push-2-b");

        // Action 3 with followerId, against action 1 with storyId in the first test, decides which
        // screen the menu opens.
        TestSupport.push("message", "Fen Follower follows you", "action", "3", "followerId", String.valueOf(follower));

        Intent profile = tapNotification("push-2-b");
        assertEquals(OtherProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(follower, profile.getLongExtra("player_id_key", 0));
        // The profile intent carries both the follower's id and the name fetched for them.
        assertEquals("Fen Follower", profile.getStringExtra("name_key"));
    }
}
