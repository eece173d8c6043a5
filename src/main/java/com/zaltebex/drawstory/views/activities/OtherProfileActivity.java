package com.zaltebex.drawstory.views.activities;

import android.os.Bundle;

import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.views.fragments.OtherProfileFragment;
import com.zaltebex.drawstory.views.fragments.ReportFragment;

/**
 * Another player's profile opened from a player tag. The layout's OtherProfileFragment reads the
 * player from this activity's intent extras. ReportFragment reports only to its host activity, so
 * the chosen reason is passed on to the fragment here.
 */
public class OtherProfileActivity extends DrawStoryActivity implements ReportFragment.ReportFragmentListener {

    private OtherProfileFragment otherProfileFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_profile);

        configBackButton();

        otherProfileFragment = (OtherProfileFragment) getSupportFragmentManager().findFragmentById(R.id.other_profile_fragment);
    }

    @Override
    public void reportReason(ReportFragment reportFragment, int modeIndex) {
        otherProfileFragment.reportReason(reportFragment, modeIndex);
    }
}
