/*
 * Alert shown through its own layout that keeps DrawStoryAlert's arguments and button wiring.
 */
package com.zaltebex.drawstory.views.components;

import android.os.Bundle;

import com.zaltebex.drawstory.R;

public class FacebookAlert extends DrawStoryAlert {

    /**
     * Default create new instance
     */
    public static FacebookAlert newInstance(String title, CharSequence message, int mode, DrawStoryAlertCallback callback) {
        // Builds a FacebookAlert instead of calling the parent's factory, which would create a
        // plain DrawStoryAlert; using the same keys lets onCreateDialog read the values.
        Bundle args = new Bundle();
        args.putString(TITLE_KEY, title);
        args.putCharSequence(MESSAGE_KEY, message);
        args.putInt(MODE_KEY, mode);
        FacebookAlert alert = new FacebookAlert();
        alert.setArguments(args);
        return alert;
    }

    /**
     * Specific layout can be specified
     */
    @Override
    protected int layoutId() {
        return R.layout.component_facebook_alert_view;
    }
}
