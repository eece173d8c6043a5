/*
 * signIn starts GameServer and drives AuthenticationPresenter with a view that only records
 * success or failure in a one-slot array. It then blocks in await, which keeps running the main
 * looper until that slot changes. After a sign-in, playerId reads the session's id, and as
 * rebuilds the game client for any token. push and alertText let a test feed FCM data to the app
 * and read back the text of a shown dialog.
 */
package com.zaltebex.drawstory;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.zaltebex.drawstory.api.APIConfig;
import com.zaltebex.drawstory.api.APIManager;
import com.zaltebex.drawstory.api.drawstory.BannedResponse;
import com.zaltebex.drawstory.api.drawstory.GameService;
import com.zaltebex.drawstory.api.core.NPSession;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.presenters.implementations.AuthenticationPresenter;
import com.zaltebex.drawstory.server.GameServer;
import com.zaltebex.drawstory.services.FCMMessagingService;
import com.zaltebex.drawstory.views.interfaces.IAuthenticationView;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

/** Shared steps of the tests: the server stand-in, waiting for replies, signing a device in. */
public final class TestSupport {

    /**
     * The class holds only static helpers, so no instance is ever made.
     */
    private TestSupport() {
    }

    public static void startServer() {
        GameServer.start();
    }

    /** Replies are posted to the main looper from OkHttp's threads: run it until the condition holds. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        // The 15-second limit is wall-clock time, so a reply that never comes fails the test
        // instead of hanging it.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Posted callbacks run before each check, so the condition sees their effects.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The deadline is checked only after the condition, so a reply that lands in the last
            // pass still counts.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // The short sleep gives OkHttp's threads time to deliver without spinning.
            Thread.sleep(10);
        }
    }

    /** Signs the device in through the app's AuthenticationPresenter, as the launcher does; returns the player. */
    public static Player signIn(String deviceId) throws Exception {
        // GameServer.start runs on every sign-in, so a test that signs in several devices calls it
        // several times.
        startServer();
        // 0 means no reply yet, 1 means success and -1 means error; the array lets the anonymous
        // view write the result.
        final int[] result = {0};
        IAuthenticationView view = new IAuthenticationView() {
            @Override
            public void onAuthenticationSuccess() {
                result[0] = 1;
            }

            @Override
            public void onAuthenticationError() {
                result[0] = -1;
            }

            @Override
            public boolean handleGenericError(int code, ResponseBody errorBody) {
                return false;
            }

            @Override
            public void showBannedUntil(BannedResponse bannedResponse) {
            }

            @Override
            public void getCounterSuccess(String counter, int value) {
            }

            @Override
            public void getCounterError(String counter) {
            }

            @Override
            public void incCounterSuccess(String counter, int value) {
            }

            @Override
            public void incCounterError(String counter) {
            }
        };
        // The locale is fixed, so every test player signs in with the same one.
        new AuthenticationPresenter(view).authenticate(deviceId, "en_GB");
        await("sign-in of " + deviceId, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != 0;
            }
        });
        // Only an explicit error fails here, because a missing reply has already failed inside
        // await.
        if (result[0] < 0) {
            throw new AssertionError("sign-in failed for " + deviceId);
        }
        // The returned player comes from Player.currentPlayer after the success callback, not from
        // the view.
        return Player.currentPlayer();
    }

    /**
     * ApiTest compares this value against the signed-in player's id.
     */
    public static long playerId() {
        return NPSession.getInstance().playerId;
    }

    /** The app's game service, acting as the player with this token (NPSession's tokenKey after a sign-in). */
    public static GameService as(String token) {
        // Only the token changes; the API key stays the app's own and logging is off.
        APIManager.getInstance().initGameClient(APIConfig.DRAW_STORY_API_KEY(), token, HttpLoggingInterceptor.Level.NONE);
        // The cached service is dropped before gameService() is called, so the service returned is
        // made after the client change.
        APIManager.getInstance().clearGameService();
        return APIManager.getInstance().gameService();
    }

    /** A push with the data (keys and values in turn) reaches the device's FCMMessagingService. */
    public static void push(String... keysAndValues) {
        // Keys sit at even indexes, each followed by its value, so push("action", "1") gives
        // {action=1}; an odd count makes the last key read past the end of the array.
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // The service is created through Robolectric so its lifecycle has run, then it gets the
        // message directly rather than through Firebase.
        Robolectric.setupService(FCMMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    /** The text of the DrawStoryAlert shown under the tag, or null. */
    public static String alertText(Activity activity, String tag) {
        // Pending main-looper work runs first, so a dialog shown just before this call is
        // attached.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment alert = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        // Null covers both cases: no fragment under the tag, or a fragment whose dialog has not
        // been created.
        if (alert == null || alert.getDialog() == null) {
            return null;
        }
        TextView title = (TextView) alert.getDialog().findViewById(R.id.title_text_view);
        TextView message = (TextView) alert.getDialog().findViewById(R.id.message_text_view);
        // Title and message are joined by a newline, for example "Oops\nTry again".
        return title.getText() + "\n" + message.getText();
    }
}
