package com.zaltebex.drawstory.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaltebex.drawstory.DrawStoryTestRunner;
import com.zaltebex.drawstory.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(DrawStoryTestRunner.class)
public class DrawStoryActivityTest {

    @Test
    public void expiredVersionShowsItsAlert() {
        DrawStoryActivity activity = Robolectric.buildActivity(DrawStoryActivity.class).setup().get();

        assertTrue(activity.handleGenericError(410, null));

        assertEquals("Update needed\nThis version of DrawStory is too old. Please update the app.",
                TestSupport.alertText(activity, "DrawStoryAlert-VersionExpired"));
    }
}
