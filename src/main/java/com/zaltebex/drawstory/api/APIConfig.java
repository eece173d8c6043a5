package com.zaltebex.drawstory.api;

import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.R;

public class APIConfig {

    // Names this app to the game server; it is sent as the X-Api-Key header.
    public static String DRAW_STORY_API_KEY() {
        return "drawstory-android-1";
    }

    public static String API_BASE_URL() {
        return DrawStoryApp.getInstance().getString(R.string.api_base_url);
    }
}
