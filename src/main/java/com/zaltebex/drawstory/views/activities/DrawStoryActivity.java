/*
 * Shared base for the app's screens, bundling the busy indicator, one-button alerts, toasts, error
 * routing and navigation intents that subclasses call. Subclasses report failed requests through
 * handleAPIError and handleGenericError, which choose between a no-network alert, a toast or a
 * tagged DrawStoryAlert. The alert's positive click comes back to
 * onDrawStoryAlertBooleanPositiveClick, which finishes the screen only for the banned, fatal-error
 * and version-expired tags. showBusy and hideBusy share the smileyDialog field, and the destroyed
 * flag set in onDestroy guards alert display on older platforms.
 */
package com.zaltebex.drawstory.views.activities;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.api.drawstory.BannedResponse;
import com.zaltebex.drawstory.constants.BannedReason;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.analytics.AnalyticsManager;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.model.prefs.SharedPrefsManager;
import com.zaltebex.drawstory.utils.ErrorUtils;
import com.zaltebex.drawstory.views.components.BouncyImageButton;
import com.zaltebex.drawstory.views.components.DrawStoryAlert;
import com.zaltebex.drawstory.views.components.SmileyDialog;
import com.zaltebex.drawstory.views.interfaces.IDataView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * Base class for all Activities within the app - defines some standard UI handlers
 */
public class DrawStoryActivity extends AppCompatActivity
        implements DrawStoryAlert.DrawStoryAlertListener, IDataView {

    /// Widget to indicate background busy activity
    SmileyDialog smileyDialog;
    /**
     * Set in onDestroy and read by showDrawStoryAlert only below API 17, where
     * Activity.isDestroyed is not available.
     */
    private boolean destroyed;

    /// Programmatically add a click handler to the back button if present
    public void configBackButton() {

        // The home button is optional; in layouts without R.id.home_button no handler is attached
        // and the method does nothing.
        BouncyImageButton homeButton = (BouncyImageButton) findViewById(R.id.home_button);
        if (homeButton != null) {
            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Handler binds to the looper of the thread running onClick, which is the
                    // main thread, so finish runs there 200 ms after the tap rather than
                    // immediately.
                    Handler handler = new Handler();
                    handler.postDelayed
                            (new Runnable() {
                                public void run() {

                                    finish();
                                }
                            }, 200);
                }
            });
        }

    }

    /**
     * Keeps at most one busy dialog tracked in smileyDialog: any previous one is dismissed first,
     * so repeated calls do not stack dialogs that hideBusy could no longer reach.
     */
    public void showBusy() {

        // Ensure no active busy view
        hideBusy();

        // Create a new instance of the Smiley view for the transient dialog
        smileyDialog = new SmileyDialog();

        // Add and commit the new dialog to the FragmentManager
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            // commitAllowingStateLoss lets the dialog be added even after the activity state has
            // been saved, where a plain commit would throw IllegalStateException.
            fm.beginTransaction().add(smileyDialog, "Smiley-Dialog").commitAllowingStateLoss();
        }

    }

    /**
     * Does nothing when no busy dialog is tracked, so callers can invoke it on every completion
     * path without checking first.
     */
    public void hideBusy() {

        if (smileyDialog != null) {
            try {
                smileyDialog.dismiss();
                // The field is cleared only after a successful dismiss; if dismiss throws
                // IllegalStateException the reference stays, and a later hideBusy tries again.
                smileyDialog = null;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Chooses the reaction by connectivity: with no active or connecting network it shows a
     * no-network alert, otherwise it toasts message, falling back to the generic
     * something_went_wrong text when message is null.
     */
    public void handleAPIError(String message) {

        // Check for networking errors
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        if (!isConnected) {
            String title = getString(R.string.no_network_title);
            String msg = getString(R.string.no_network_message);
            DrawStoryAlert alert = DrawStoryAlert.newInstance(
                    title,
                    msg,
                    DrawStoryAlert.ONE_BUTTON_MODE,
                    null);
            // With this activity as listener, the alert's buttons route to the
            // onDrawStoryAlertBoolean click methods, where the NoNetwork tag only dismisses the
            // dialog.
            alert.setListener(this);

            try {
                FragmentManager fm = getFragmentManager();
                if (fm != null) {
                    fm.beginTransaction()
                            .add(alert, "DrawStoryAlert-NoNetwork")
                            .commitAllowingStateLoss();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {

            if (message != null) {
                toast(message);
            } else {
                toast(R.string.something_went_wrong);
            }

        }

    }

    /**
     * Returns true when the HTTP code was handled here (401, 500 or 410) and false for any other
     * code, leaving the caller to deal with it; the 401 path returns true even when the body
     * yields no BannedResponse and nothing is shown.
     */
    @Override
    public boolean handleGenericError(int code, ResponseBody errorBody) {

        if (code == 401) {

            BannedResponse bannedResponse = ErrorUtils.bannedResponse(errorBody);
            if (bannedResponse != null) {
                showBannedUntil(bannedResponse);
            }

            return true;

        } else if (code == 500) {

            String title = getString(R.string.error);
            String msg = getString(R.string.fatal_error);
            // The FatalError tag makes the positive click finish this activity, although the alert
            // itself stays cancellable.
            showDrawStoryAlert(title, msg, "DrawStoryAlert-FatalError", true);

            return true;

        } else if (code == 410) {

            /// Tell user this version has expired
            String title = getString(R.string.version_expired_title);
            String msg = getString(R.string.version_expired_message);
            // The VersionExpired tag likewise makes confirming the alert finish this activity.
            showDrawStoryAlert(title, msg, "DrawStoryAlert-VersionExpired", true);

            return true;
        }

        // Nope
        return false;

    }

    /**
     * Builds the message from five parts joined as "%s %s. %s %s. %s.", so parts A, B, C, D and E
     * give "A B. C D. E.". The reason text comes from the response's reason code, and the date
     * uses SimpleDateFormat's default pattern and locale.
     */
    @Override
    public void showBannedUntil(final BannedResponse bannedResponse) {

        if (bannedResponse != null) {
            // Notify user they are banned
            String title = getString(R.string.account_banned);
            SimpleDateFormat df = new SimpleDateFormat();

            String part1 = getString(R.string.banned_1);
            String part2 = ErrorUtils.stringForPlayerBannedReason(BannedReason.reason(bannedResponse.getReason()));
            String part3 = getString(R.string.banned_2);
            String part4 = df.format(bannedResponse.getBannedUntil());
            String part5 = getString(R.string.banned_3);
            String text = String.format("%s %s. %s %s. %s.", part1, part2, part3, part4, part5);

            final String email = "contact@mailbox.example";
            final String subject = "Banned Player";
            final String playerId = "Player ID: " + bannedResponse.getPlayerId();
            // The link covers the first occurrence of the literal lower-case word "support" in the
            // composed text, so the banned strings must contain that word for the link to land on
            // it.
            int linkTextPosition = text.indexOf("support");

            int linkTextLength = "support".length();
            // Example: if "support" starts at index 40, the spans cover 40 up to 47, with the end
            // exclusive.
            int linkEndPosition = linkTextPosition + linkTextLength;

            SpannableString ss = new SpannableString(text);

            UnderlineSpan underlineSpan = new UnderlineSpan();
            ss.setSpan(underlineSpan, linkTextPosition, linkEndPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Tapping the word hands the fixed address, subject and the player id line to
            // launchEmailIntent.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {

                    launchEmailIntent(email, subject, playerId);
                }
            };
            // All three spans share the same range; SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted
            // at either edge outside them.
            ss.setSpan(clickableSpan, linkTextPosition, linkEndPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.ds_pink));
            ss.setSpan(foregroundColorSpan, linkTextPosition, linkEndPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Not cancellable, so the player has to confirm; the Banned tag then finishes the
            // activity in onDrawStoryAlertBooleanPositiveClick.
            showDrawStoryAlert(title, ss, "DrawStoryAlert-Banned", false);

        }
    }

    public void showProfanityAlert() {

        // Choose random profanity message
        String title = "Oops!";

        List<String> messages = new ArrayList<String>();
        messages.add(getString(R.string.profane_1));
        messages.add(getString(R.string.profane_2));
        messages.add(getString(R.string.profane_3));

        // Shuffling the three entries and taking the first picks one of the profanity messages at
        // random, each with equal chance.
        Collections.shuffle(messages);

        showDrawStoryAlert(title, messages.get(0), "DrawStoryAlert-Profanity", true);
    }

    /**
     * Adds a one-button alert only while the activity is not destroyed, using isDestroyed from API
     * 17 (JELLY_BEAN_MR1) and the destroyed flag below it; both branches otherwise build the alert
     * the same way. The tag must match a string checked in onDrawStoryAlertBooleanPositiveClick
     * for confirming to finish the activity.
     */
    public void showDrawStoryAlert(String title, CharSequence msg, String tag, boolean cancellable) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (!this.isDestroyed()) {
                DrawStoryAlert alert = DrawStoryAlert.newInstance(title, msg, DrawStoryAlert.ONE_BUTTON_MODE, null);
                alert.setListener(this);
                alert.setCancelable(cancellable);
                getFragmentManager().beginTransaction().add(alert, tag).commitAllowingStateLoss();
            }

        } else {
            if (!destroyed) {
                DrawStoryAlert alert = DrawStoryAlert.newInstance(title, msg, DrawStoryAlert.ONE_BUTTON_MODE, null);
                alert.setListener(this);
                alert.setCancelable(cancellable);
                getFragmentManager().beginTransaction().add(alert, tag).commitAllowingStateLoss();
            }
        }

    }

    public void launchEmailIntent(String email, String subject, String text) {

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, text);

        PackageManager packageManager = getPackageManager();
        // resolveActivity checks that some app handles ACTION_SEND before starting, because
        // startActivity with no matching activity throws ActivityNotFoundException; with no
        // handler the request is only logged.
        if (emailIntent.resolveActivity(packageManager) != null) {

            // An app can handle the e-mail
            startActivity(Intent.createChooser(emailIntent, "Send mail"));

        } else {

            // No app can handle the e-mail
            Log.d("***", "No Intent available to handle action");
        }
    }

    public void toast(int messageResId) {

        String message = getResources().getString(messageResId);
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();

    }

    public void toast(String msg) {

        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.show();

    }

    public void hideSoftkeyboard(View topView) {

        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the window token of topView, so any view attached to the window will do; flags 0
        // puts no extra conditions on hiding.
        imm.hideSoftInputFromWindow(topView.getWindowToken(), 0);

    }

    @Override
    public void onDrawStoryAlertBooleanPositiveClick(DialogFragment dialog) {

        // The three tags here are the ones set by showBannedUntil and handleGenericError. For
        // them, confirming hides any busy dialog and finishes the activity, while every other tag,
        // such as Profanity or NoNetwork, only dismisses the dialog.
        if (dialog.getTag().equals("DrawStoryAlert-Banned") ||
                dialog.getTag().equals("DrawStoryAlert-FatalError") ||
                dialog.getTag().equals("DrawStoryAlert-VersionExpired")) {

            // Return smoothly to start view
            hideBusy();
            finish();

        } else {
            dialog.dismiss();
        }

    }

    @Override
    public void onDrawStoryAlertBooleanNegativeClick(DialogFragment dialog) {
        dialog.dismiss();
    }

    protected boolean activityIsSafe() {
        return this != null && !this.isFinishing();
    }

    // Start MenuActivity
    protected void startMenuActivity() {
        Intent intent = new Intent(this, MenuActivity.class);
        // NEW_TASK together with CLEAR_TASK discards every activity in the task, so the menu
        // starts as the task's only activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(Constants.ACTION_ID_KEY, 5);
        startActivity(intent);
    }

    // Returns to the existing MenuActivity and closes the turn screens above it
    protected Intent menuIntent() {
        Intent intent = new Intent(this, MenuActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing MenuActivity receives this intent through
        // onNewIntent instead of a new instance being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    // Back to the menu with the story a turn was taken in or passed
    protected void returnToMenu(long storyId, int actionId) {
        Intent intent = menuIntent();
        intent.putExtra(Constants.STORY_ID_KEY, storyId);
        intent.putExtra(Constants.ACTION_ID_KEY, actionId);
        startActivity(intent);
    }

    // Start CompletedStoryActivity
    protected void startStoryActivity(long storyId) {
        Intent intent = new Intent(this, CompletedStoryActivity.class);
        intent.putExtra(Constants.STORY_ID_KEY, storyId);
        startActivity(intent);
    }

    // Start StatusActivity
    protected void startStatusActivity(long statusId) {
        Intent intent = new Intent(this, StatusActivity.class);
        intent.putExtra(Constants.STATUS_ID_KEY, statusId);
        startActivity(intent);
    }

    public void startProfileActivity(Player player) {

        // Start other player's profile or current player's own profile
        try {
            // Choose activity based on whether the player is the current player
            Intent intent;
            // Ids are compared as long values rather than as Long references; a match opens the
            // player's own ProfileActivity, anything else opens OtherProfileActivity.
            if (player.getId().longValue() == Player.currentPlayer().getId().longValue()) {
                intent = new Intent(this, ProfileActivity.class);
            } else {
                intent = new Intent(this, OtherProfileActivity.class);
            }

            // Send parameters
            intent.putExtra(Constants.PLAYER_ID_KEY, player.getId());
            intent.putExtra(Constants.NAME_KEY, player.getName());
            intent.putExtra(Constants.BIO_KEY, player.getBio());
            intent.putExtra(Constants.IMAGE_KEY, player.getImage());
            intent.putExtra(Constants.VIP_KEY, player.getVip());
            intent.putExtra(Constants.FACEBOOK_ID_KEY, player.getFacebookId());

            startActivity(intent);

        } catch (NullPointerException e) {
            // Reached when the player, either id or the current player is null; no profile screen
            // is started then.
            e.printStackTrace();
        }

    }

    // Start AuthenticationActivity to restart app
    public void restartApp() {

        Intent intent = new Intent(this, AuthenticationActivity.class);
        // Same flags as menuIntent: an existing AuthenticationActivity in the task comes back with
        // every activity above it finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // From here on, showDrawStoryAlert stops adding alerts on devices below API 17.
        destroyed = true;
    }

    public void logFirstTimeUserEvent(String key, Map<String, String> parameters) {

        // Only log the event for first-time users
        Context ctx = DrawStoryApp.getInstance().getApplicationContext();
        SharedPrefsManager spm = new SharedPrefsManager();
        long userID = spm.userID(ctx);
        // The first-time flag is stored per user id read from shared preferences; a null
        // parameters map logs the event without parameters.
        if (spm.storedIsFirstTimeUser(ctx, userID)) {
            if (parameters != null) {
                AnalyticsManager.getInstance().logEvent(key, parameters);
            } else {
                AnalyticsManager.getInstance().logEvent(key);
            }
        }
    }
}
