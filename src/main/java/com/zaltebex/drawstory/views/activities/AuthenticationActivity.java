/*
 * Drives sign-in as a chain of asynchronous callbacks. authenticate sends the device id and locale
 * to the presenter, and a successful reply asks for the first-time counter. A zero counter shows
 * the three first-time pages with the help dialog; otherwise the profile picture counter chooses
 * between avatar drawing and the menu. The busy indicator from authenticate is hidden when the
 * chain ends in either known counter or an error. onNewIntent runs the same chain again with the
 * new extras.
 */
package com.zaltebex.drawstory.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.presenters.implementations.AuthenticationPresenter;
import com.zaltebex.drawstory.presenters.interfaces.IAuthenticationPresenter;
import com.zaltebex.drawstory.views.fragments.FTUEFragment1;
import com.zaltebex.drawstory.views.fragments.FTUEFragment2;
import com.zaltebex.drawstory.views.fragments.FTUEFragment3;
import com.zaltebex.drawstory.views.fragments.HelpAFragment;
import com.zaltebex.drawstory.views.interfaces.IAuthenticationView;

import java.util.Locale;

/**
 * Launcher. Signs the device in, then opens the first-time pages for a new player, the avatar
 * drawing for a player without one, or the menu. Push extras are handed on to the menu.
 */
public class AuthenticationActivity extends DrawStoryActivity
        implements IAuthenticationView, HelpAFragment.HelpAFragmentListener {

    private IAuthenticationPresenter presenter;
    /**
     * Set only by startFTUE; while it stays null, onActivityResult has nothing to forward to.
     */
    private HelpAFragment helpAFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);

        initPresenter();

        authenticate();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // restartApp and push taps reach a running instance here: sign in again with the new extras
        setIntent(intent);
        authenticate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The Facebook login of the first-time dialog reports through this activity
        if (helpAFragment != null) {
            helpAFragment.handleActivityResult(requestCode, resultCode, data);
        }
    }

    private void initPresenter() {
        presenter = new AuthenticationPresenter(this);
    }

    private void authenticate() {
        showBusy();
        // ANDROID_ID identifies the device, and Locale.toString gives forms such as en_US.
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        presenter.authenticate(deviceId, Locale.getDefault().toString());
    }

    private void startFTUE() {
        ViewPager pager = (ViewPager) findViewById(R.id.ftue_pager);
        // Position 0 and 1 get their own fragments and any other position the third, matching the
        // count of 3.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return FTUEFragment1.newInstance();
                } else if (position == 1) {
                    return FTUEFragment2.newInstance();
                }
                return FTUEFragment3.newInstance();
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
        pager.setVisibility(View.VISIBLE);

        // The name or Facebook dialog springs open over the first page
        helpAFragment = new HelpAFragment();
        helpAFragment.listener = this;
        // commitAllowingStateLoss lets the dialog be added even when the counter reply arrives
        // after the activity saved its state, at the cost of the add not surviving a restore.
        getFragmentManager().beginTransaction().add(helpAFragment, "HelpA").commitAllowingStateLoss();
    }

    private void startAvatarDrawing() {
        Intent intent = new Intent(this, CreateDrawingActivity.class);
        intent.putExtra(Constants.DRAWING_MODE_KEY, CreateDrawingActivity.CREATE_AVATAR__VIA_FTUE_MODE);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so back from the avatar drawing does
        // not return to sign-in.
        finish();
    }

    private void startMenu() {
        Intent intent = new Intent(this, MenuActivity.class);
        // NEW_TASK with CLEAR_TASK leaves the menu alone in a fresh task, so back exits the app
        // instead of reaching this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // action_id_key, story_id_key and player_id_key of a push tap
        intent.putExtras(getIntent());
        startActivity(intent);
    }

    // IAuthenticationView methods

    @Override
    public void onAuthenticationSuccess() {
        // Success alone does not pick a screen; the FTUE counter reply in getCounterSuccess does.
        presenter.getFTUECounter();
    }

    @Override
    public void onAuthenticationError() {
        hideBusy();
        handleAPIError(getString(R.string.something_went_wrong));
    }

    // ICounterView methods

    @Override
    public void getCounterSuccess(String counter, int value) {
        // The two counters are read in turn: FTUE first, and the profile picture counter only when
        // FTUE is non-zero. Example: FTUE 3 and profile picture 0 opens avatar drawing; FTUE 0
        // stops at the first-time pages.
        if (counter.equals(Constants.FTUE)) {
            if (value == 0) {
                hideBusy();
                startFTUE();
            } else {
                presenter.getProfilePicCounter();
            }
        } else if (counter.equals(Constants.FTUE_PROFILE_PIC)) {
            hideBusy();
            if (value == 0) {
                startAvatarDrawing();
            } else {
                startMenu();
            }
        }
    }

    @Override
    public void getCounterError(String counter) {
        // Counter trouble never blocks sign-in
        hideBusy();
        startMenu();
    }

    /**
     * This activity never asks for an increment, so the increment callbacks have nothing to do.
     */
    @Override
    public void incCounterSuccess(String counter, int value) {
    }

    @Override
    public void incCounterError(String counter) {
    }

    // HelpAFragmentListener methods

    @Override
    public void ftueComplete() {
        // Only reachable after startFTUE, the one place that sets helpAFragment and makes this
        // activity its listener.
        helpAFragment.dismiss();
    }
}
