package com.zaltebex.drawstory.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.entities.Player;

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
        findViewById(R.id.edit_profile_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Player me = Player.currentPlayer();
                startActivity(new Intent(ProfileActivity.this, EditProfileActivity.class)
                        .putExtra(Constants.NAME_KEY, me.getName()).putExtra(Constants.BIO_KEY, me.getBio()));
            }
        });
    }
}
