package com.zaltebex.drawstory;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import com.zaltebex.drawstory.api.APIManager;
import com.zaltebex.drawstory.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * The start command (README): starts the game-server stand-in, then the app under Robolectric as
 * Android would (Application first, then the manifest's launcher activity, then each activity it
 * starts), lets it settle, prints the activity showing and saves target/start-screen.png.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(DrawStoryTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        GameServer.start();

        // A device always has an ANDROID_ID; this one is new, so a new player signs in
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                UUID.randomUUID().toString().replace("-", "").substring(0, 16));

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = follow(intent);

        System.out.println("Activity showing: " + activity.getClass().getName());
        File png = new File("target/start-screen.png");
        screenshot(activity, png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Launches the activity of the intent and each one it starts, as Android would: one that
     * finishes, or is below a CLEAR_TASK start, is destroyed. Returns the one that settles.
     */
    public static Activity follow(Intent intent) throws Exception {
        List<ActivityController<? extends Activity>> task = new ArrayList<>();
        while (true) {
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (ActivityController<? extends Activity> below : task) {
                    below.pause().stop().destroy();
                }
                task.clear();
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            task.add(controller);
            Activity activity = controller.get();
            intent = settle(activity);
            if (intent == null) {
                return activity;
            }
            if (activity.isFinishing()) {
                controller.pause().stop().destroy();
                task.remove(controller);
            }
        }
    }

    /**
     * Runs the main looper with the clock moving as on a device, until the activity starts another
     * (returned) or has been quiet for a second: no busy dialog and no API call under way.
     */
    public static Intent settle(Activity activity) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        long quietSince = -1;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            boolean quiet = !busy(activity) && idle(APIManager.getInstance().getCoreClient())
                    && idle(APIManager.getInstance().getGameClient());
            if (!quiet) {
                quietSince = -1;
            } else if (quietSince < 0) {
                quietSince = SystemClock.uptimeMillis();
            } else if (SystemClock.uptimeMillis() - quietSince >= 1000) {
                return null;
            }
            Thread.sleep(20);
        }
        throw new AssertionError(activity.getClass().getSimpleName() + " did not settle: busy dialog "
                + busy(activity) + ", API calls idle "
                + idle(APIManager.getInstance().getCoreClient()) + "/" + idle(APIManager.getInstance().getGameClient()));
    }

    private static boolean busy(Activity activity) {
        // A busy dialog dismissed before it was added stays findable, removed
        android.app.Fragment dialog = activity.getFragmentManager().findFragmentByTag("Smiley-Dialog");
        return dialog != null && dialog.isAdded();
    }

    private static boolean idle(Retrofit client) {
        return client == null || ((OkHttpClient) client.callFactory()).dispatcher().runningCallsCount() == 0;
    }

    /** Draws the activity's window and, over it, the dialogs it shows, as the screen shows them. */
    public static void screenshot(Activity activity, File png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root == decor || root.getVisibility() != View.VISIBLE || owner(root.getContext()) != activity) {
                continue;
            }
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
            }
            canvas.save();
            canvas.translate((decor.getWidth() - root.getWidth()) / 2f, (decor.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
        }
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    private static Activity owner(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }
}
