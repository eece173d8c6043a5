/*
 * Checks the alerts the launch screen shows when the embedded game server answers its start call
 * with a ban, a rejected API key or a 500 error. Each test changes shared server state (a player's
 * ban fields, the store's key set or the route table), then alertOnStart launches
 * AuthenticationActivity and polls until an alert appears under the given fragment tag. The key
 * set and route table are restored in finally blocks, so the following tests see the normal
 * server.
 */
package com.zaltebex.drawstory.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.zaltebex.drawstory.DrawStoryTestRunner;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.TestSupport;
import com.zaltebex.drawstory.api.APIConfig;
import com.zaltebex.drawstory.server.GameServer;
import com.zaltebex.drawstory.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.Callable;

/** The server's error answers to the launcher's start call, and the alerts the app shows for them. */
@RunWith(DrawStoryTestRunner.class)
public class ServerErrorsTest {

    /** Starts the app on the device and waits for it to show the alert under the tag. */
    private static Activity alertOnStart(String deviceId, final String tag) throws Exception {
        // The server is started before the activity is built, so the start call has something to
        // answer it.
        TestSupport.startServer();
        // The device id in secure settings is set to the one passed in, so the ban test launches
        // with the same id its player signed in with.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        final Activity activity = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        // The alert depends on an asynchronous server round trip, so the helper polls until
        // alertText finds text under the tag instead of checking right after setup.
        TestSupport.await(tag, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestSupport.alertText(activity, tag) != null;
            }
        });
        return activity;
    }

    @Test
    public void bannedPlayerGetsTheBannedAlertWithTheSupportLink() throws Exception {
        long id = TestSupport.signIn("errors-1").getId();
        Store store = GameServer.store();
        synchronized (store) {
            // The ban end is in epoch seconds: current milliseconds divided by 1000, plus 86400,
            // puts it one day ahead, so the ban is still active at launch.
            store.player(id).bannedUntil = System.currentTimeMillis() / 1000 + 86400;
            store.player(id).banReason = 2;
        }

        Activity activity = alertOnStart("errors-1", "DrawStoryAlert-Banned");

        String text = TestSupport.alertText(activity, "DrawStoryAlert-Banned");
        // Only the start and end are fixed; the end date between them depends on the current time
        // and is not compared.
        assertTrue(text, text.startsWith("Account suspended\nYour account has been suspended for offensive language. The suspension ends on "));
        assertTrue(text, text.endsWith(". If you think this is a mistake, please contact support."));
        DialogFragment alert = (DialogFragment) activity.getFragmentManager().findFragmentByTag("DrawStoryAlert-Banned");
        Spanned message = (Spanned) ((TextView) alert.getDialog().findViewById(R.id.message_text_view)).getText();
        // Takes the first clickable span and checks that it covers exactly the word support, not
        // the whole sentence.
        ClickableSpan link = message.getSpans(0, message.length(), ClickableSpan.class)[0];
        assertEquals("support", message.subSequence(message.getSpanStart(link), message.getSpanEnd(link)).toString());
    }

    @Test
    public void retiredApiKeyGetsTheVersionExpiredAlert() throws Exception {
        Store store = GameServer.store();
        synchronized (store) {
            store.apiKeys.remove(APIConfig.DRAW_STORY_API_KEY());
        }
        try {
            Activity activity = alertOnStart("errors-2", "DrawStoryAlert-VersionExpired");
            assertEquals("Update needed\nThis version of DrawStory is too old. Please update the app.",
                    TestSupport.alertText(activity, "DrawStoryAlert-VersionExpired"));
        } finally {
            // Put back even when an assertion fails, because the store is shared with the tests
            // that follow.
            synchronized (store) {
                store.apiKeys.add(APIConfig.DRAW_STORY_API_KEY());
            }
        }
    }

    @Test
    public void serverFaultGetsTheFatalAlert() throws Exception {
        GameServer.routes.put("GET start", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // A response length of -1 sends the 500 status with no body.
                exchange.sendResponseHeaders(500, -1);
            }
        });
        try {
            Activity activity = alertOnStart("errors-3", "DrawStoryAlert-FatalError");
            assertEquals("Error\nSomething went badly wrong. Please try again later.",
                    TestSupport.alertText(activity, "DrawStoryAlert-FatalError"));
        } finally {
            GameServer.routes.remove("GET start");
        }
    }
}
