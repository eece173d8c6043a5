package com.zaltebex.drawstory.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.google.firebase.messaging.RemoteMessage;
import com.zaltebex.drawstory.DrawStoryTestRunner;
import com.zaltebex.drawstory.TestSupport;
import com.zaltebex.drawstory.api.APIManager;
import com.zaltebex.drawstory.api.drawstory.GameService;
import com.zaltebex.drawstory.api.drawstory.StartStoryParams;
import com.zaltebex.drawstory.views.activities.AuthenticationActivity;
import com.zaltebex.drawstory.views.activities.CreateDrawingActivity;
import com.zaltebex.drawstory.views.activities.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(DrawStoryTestRunner.class)
public class FCMMessagingServiceTest {

    /** Waits for the activity to start another one and returns its intent. */
    private static Intent next(final Activity activity) throws Exception {
        TestSupport.await("an activity started by " + activity.getClass().getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void storyTurnPushOpensThePendingStory() throws Exception {
        // B has been through the first-time pages; A starts a story and hands it to B
        long b = TestSupport.signIn("push-1-b").getId();
        GameService gs = APIManager.getInstance().gameService();
        gs.incCounter("ftue").execute();
        gs.incCounter("ftueProfilePic").execute();
        TestSupport.signIn("push-1-a");
        long storyId = APIManager.getInstance().gameService()
                .startStory(new StartStoryParams("a fish in a tree", b)).execute().body().getStoryId();

        // The push reaches B's device
        Map<String, String> data = new HashMap<>();
        data.put("message", "Your turn!");
        data.put("action", "1");
        data.put("storyId", String.valueOf(storyId));
        Robolectric.setupService(FCMMessagingService.class).onMessageReceived(new RemoteMessage(data));

        Context app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Your turn!", shadowOf(notification).getContentText().toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AuthenticationActivity.class.getName(), tap.getComponent().getClassName());

        // The tap signs B in, opens the menu, which fetches the story and opens its drawing turn
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "push-1-b");
        Intent menu = next(Robolectric.buildActivity(AuthenticationActivity.class, tap).setup().get());
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        Intent turn = next(Robolectric.buildActivity(MenuActivity.class, menu).setup().get());
        assertEquals(CreateDrawingActivity.class.getName(), turn.getComponent().getClassName());
        assertEquals(storyId, turn.getLongExtra("story_id_key", 0));
    }
}
