package com.zaltebex.drawstory.views.activities;

import android.os.Bundle;

import com.zaltebex.drawstory.R;

/**
 * The current player's own profile opened from a player tag. The layout's ProfileFragment reads
 * the player from this activity's intent extras.
 */
public class ProfileActivity extends DrawStoryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        configBackButton();
    }
}
