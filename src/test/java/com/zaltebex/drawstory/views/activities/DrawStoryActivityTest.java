/*
 * Checks that handleGenericError with status 410 reports the error as handled and shows the
 * version-expired alert under the tag DrawStoryAlert-VersionExpired, both on a running screen and
 * when the error arrives after the screen was stopped and saved its state.
 */
package com.zaltebex.drawstory.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.zaltebex.drawstory.DrawStoryTestRunner;
import com.zaltebex.drawstory.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(DrawStoryTestRunner.class)
public class DrawStoryActivityTest {

    @Test
    public void expiredVersionShowsItsAlert() {
        DrawStoryActivity activity = Robolectric.buildActivity(DrawStoryActivity.class).setup().get();

        assertTrue(activity.handleGenericError(410, null));

        assertEquals("Update needed\nThis version of DrawStory is too old. Please update the app.",
                TestSupport.alertText(activity, "DrawStoryAlert-VersionExpired"));
    }

    @Test
    public void alertForAnErrorWhileStoppedShowsOnReturn() {
        ActivityController<DrawStoryActivity> controller = Robolectric.buildActivity(DrawStoryActivity.class).setup();
        controller.pause().stop().saveInstanceState(new Bundle());

        // The error comes while the activity is stopped, and the alert is expected to appear only
        // after restart and resume.
        assertTrue(controller.get().handleGenericError(410, null));
        controller.restart().resume();

        assertEquals("Update needed\nThis version of DrawStory is too old. Please update the app.",
                TestSupport.alertText(controller.get(), "DrawStoryAlert-VersionExpired"));
    }
}
