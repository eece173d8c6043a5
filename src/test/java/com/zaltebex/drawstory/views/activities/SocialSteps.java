package com.zaltebex.drawstory.views.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.TestSupport;
import com.zaltebex.drawstory.api.APIManager;
import com.zaltebex.drawstory.api.drawstory.GameService;
import com.zaltebex.drawstory.api.drawstory.ProfileNameParams;
import com.zaltebex.drawstory.model.entities.FriendCache;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.views.components.BorderedToggleButton;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Steps shared by the profile and friends tests. */
final class SocialSteps {

    private SocialSteps() {
    }

    static GameService gs() {
        return APIManager.getInstance().gameService();
    }

    /**
     * Signs the device in as the app's only account, clearing the players of the one before as a
     * Facebook account switch does; a new account is named first and signed in again.
     */
    static Player switchTo(String device, String name) throws Exception {
        FriendCache.getInstance().clearCache();
        Player player = TestSupport.signIn(device);
        if (name != null && !name.equals(player.getName())) {
            gs().setProfileName(new ProfileNameParams(name)).execute();
            player = TestSupport.signIn(device);
        }
        return player;
    }

    /** Runs the main looper with the clock moved on, for the screens' delayed steps. */
    static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** Touches the view along the points: a press, moves and a release. */
    static void touch(View view, float... xys) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xys.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xys.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, xys[i], xys[i + 1], 0));
        }
        later(300);
    }

    /** A press and release, as the app's bouncy buttons, toggles and player tags read them. */
    static void tap(View view) {
        touch(view, 1, 1, 1, 1);
    }

    /** The row at the position of the list, scrolled on screen. */
    static View child(RecyclerView list, int position) {
        list.scrollToPosition(position);
        later(100);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Toggled buttons get a pink border, untoggled ones a black one. */
    static int border(View toggle) throws Exception {
        Field field = BorderedToggleButton.class.getDeclaredField("borderColor");
        field.setAccessible(true);
        return field.getInt(toggle);
    }

    /** The on-screen row of the list whose name_text_view shows the text, or null. */
    static View row(RecyclerView list, String text) {
        later(50);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.name_text_view);
            if (name != null && text.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static View awaitRow(final Activity activity, final String text) throws Exception {
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        TestSupport.await("row " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(list, text) != null;
            }
        });
        return row(list, text);
    }

    /** Waits until the busy smiley of the activity is gone, i.e. its API call has been answered. */
    static void awaitNotBusy(final Activity activity) throws Exception {
        TestSupport.await("reply on " + activity.getClass().getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.app.Fragment busy = activity.getFragmentManager().findFragmentByTag("Smiley-Dialog");
                return busy == null || !busy.isAdded();
            }
        });
    }

    static Intent profileOf(Player player) {
        return new Intent().putExtra("player_id_key", player.getId()).putExtra("name_key", player.getName())
                .putExtra("image_key", player.getImage());
    }
}
