/*
 * Shows one drawing from a story and lets the player type a phrase guessing what it shows.
 * onCreate reads the drawing URL, previous StoryTurn, story id and quick-turn flag from the
 * intent, then builds the screen from them. A submitted guess either opens ChooseRecipientActivity
 * or, for the ninth turn, goes straight to the presenter, which answers through the
 * handlePhraseTurn callbacks. Quick turns pass the story through the presenter on back or home.
 * Reporting runs from a reason sheet to a confirm alert to presenter.report, and first-time help
 * sheets are chained off server counters.
 */
package com.zaltebex.drawstory.views.activities;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.analytics.AnalyticsManager;
import com.zaltebex.drawstory.model.entities.FriendCache;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.model.entities.StoryTurn;
import com.zaltebex.drawstory.model.prefs.SharedPrefsManager;
import com.zaltebex.drawstory.presenters.implementations.GuessDrawingPresenter;
import com.zaltebex.drawstory.presenters.interfaces.IGuessDrawingPresenter;
import com.zaltebex.drawstory.tasks.ImageAsyncTaskHelper;
import com.zaltebex.drawstory.tasks.ImageAsyncTaskParams;
import com.zaltebex.drawstory.utils.DrawStoryUtils;
import com.zaltebex.drawstory.utils.SimpleProfanityFilter;
import com.zaltebex.drawstory.views.components.BorderedToggleButton;
import com.zaltebex.drawstory.views.components.BouncyImageButton;
import com.zaltebex.drawstory.views.components.DrawStoryAlert;
import com.zaltebex.drawstory.views.components.DrawStoryTypefaces;
import com.zaltebex.drawstory.views.components.NavBar;
import com.zaltebex.drawstory.views.components.PlayerTag;
import com.zaltebex.drawstory.views.components.TextInput;
import com.zaltebex.drawstory.views.fragments.HelpBFragment;
import com.zaltebex.drawstory.views.fragments.ReportFragment;
import com.zaltebex.drawstory.views.interfaces.IGuessDrawingView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GuessDrawingActivity extends DrawStoryActivity implements
        IGuessDrawingView, PlayerTag.PlayerTagListener, HelpBFragment.HelpBFragmentListener, ReportFragment.ReportFragmentListener, DrawStoryAlert.DrawStoryAlertListener {
    private StoryTurn previousTurn;
    private Player previousPlayer;
    private String drawingURL;
    private long storyId;
    private int imgW;
    private IGuessDrawingPresenter presenter;
    private SimpleProfanityFilter simpleProfanityFilter;
    /**
     * Reason picked on the report sheet, held until the confirm alert's positive button sends it
     * with presenter.report.
     */
    private int reportReason;
    /**
     * Read from the "quick_turn" extra; when true, leaving the screen by back or home passes the
     * story instead of just closing.
     */
    private boolean isQuickTurn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guess_drawing);
        configBackButton();
        // Must run first: the title, player tag and turn logic all read previousTurn.
        // initPreviousPlayer must precede the layout-driven drawing load, which reads
        // previousPlayer, and checkFTUECount needs the presenter.
        initStoryVars();
        initPresenter();
        initPreviousPlayer();
        initTitle();
        initTextInput();
        initDrawing();
        initReportButton();
        checkFTUECount();
    }

    @Override
    public void onBackPressed() {
        if (isQuickTurn) {
            passTurn();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void configBackButton() {
        BouncyImageButton homeButton = (BouncyImageButton) findViewById(R.id.home_button);
        if (homeButton != null) {
            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Handler is bound to the UI thread's looper, so the pass or finish runs
                    // there 200 ms after the tap.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isQuickTurn) {
                                passTurn();
                            } else {
                                finish();
                            }
                        }
                    }, 200);

                }
            });
        }
    }

    protected void initStoryVars() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            drawingURL = bundle.getString(Constants.DRAWING_KEY);
            previousTurn = bundle.getParcelable(Constants.STORY_TURN_KEY);
            // A missing key yields 0.
            storyId = bundle.getLong(Constants.STORY_ID_KEY);
            // A missing key yields false, so the screen behaves as a normal turn.
            isQuickTurn = bundle.getBoolean("quick_turn");
        }
    }

    protected void initPresenter() {
        presenter = new GuessDrawingPresenter(this);
    }

    private void initTitle() {
        NavBar navBar = (NavBar) findViewById(R.id.nav_bar);
        // Shows this turn's number out of nine: a previous sequence number of 3 gives "(4/9)".
        // Locale.ENGLISH keeps the digits ASCII.
        navBar.setTitle(String.format(Locale.ENGLISH, "%s (%d/9)", getString(R.string.your_turn_sentence), (previousTurn.getSequenceNumber() + 1)));
    }

    private void initDrawing() {

        final View view = findViewById(android.R.id.content);
        final ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();

        if (viewTreeObserver.isAlive()) {
            // the drawing is sized from the content width, which is only known after layout
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // Removed before loading so later layout passes don't start the image load
                    // again.
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int viewWidth = view.getWidth();
                    // getDimension returns pixels, one margin per side: a 1080 px content width
                    // with a 48 px margin gives 1080 - 96 = 984.
                    imgW = viewWidth - (int) (2 * getResources().getDimension(R.dimen.activity_horizontal_margin));
                    loadDrawing();
                }
            });
        }
    }

    private void loadDrawing() {
        ImageView drawingImageView = (ImageView) findViewById(R.id.drawing_image_view);
        // A width of 0 or less skips the network load, but the tint below is still applied.
        if (imgW > 0) {
            // Requests a square image, imgW by imgW.
            ImageAsyncTaskParams params = new ImageAsyncTaskParams(drawingURL, Constants.LARGE_STORY_IMAGE, imgW, imgW, 0, 0);
            ImageAsyncTaskHelper.loadImage(drawingImageView, params);
        }
        // setBackgroundTintList needs API 21, and the tint is only set when the previous player
        // has an iap value above zero.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && previousPlayer.getIap() > 0) {
            Context ctx = DrawStoryApp.getInstance().getApplicationContext();
            drawingImageView.setBackgroundTintList(DrawStoryUtils.statelessColorStateListForIAP(ctx, previousPlayer.getIap()));

        }
    }

    private void passTurn() {
        //log analytics
        AnalyticsManager.getInstance().logEvent("Phrase_Quick_Turn_Passed");

        // The busy state lasts until the presenter calls storyPassComplete.
        showBusy();
        presenter.passPendingStory(storyId);
    }

    @Override
    public void storyPassComplete(boolean success) {
        // The screen closes whether or not the pass succeeded; a passed story leaves the menu's feed.
        hideBusy();
        if (success) {
            returnToMenu(storyId, Constants.STORY_PASSED);
        }
        // Closes the screen in both cases, so a failed pass just drops the player back without a
        // result.
        finish();
    }

    private void initPreviousPlayer() {
        // renderPreviousPlayerAvatar skips the tag when the turn has no player.
        previousPlayer = previousTurn.player();
        renderPreviousPlayerAvatar();
    }

    private void renderPreviousPlayerAvatar() {
        if (previousPlayer != null) {
            PlayerTag playerTag = (PlayerTag) findViewById(R.id.player_tag);
            playerTag.listener = this;
            playerTag.setNameTypeface(DrawStoryTypefaces.getBoldTypeface(playerTag.getContext()));
            // The last argument tells the tag whether the player is already in the friend cache.
            playerTag.setPlayer(previousPlayer, true, FriendCache.getInstance().playerIsInCache(previousPlayer));
        }
    }

    protected void initTextInput() {
        simpleProfanityFilter = new SimpleProfanityFilter(getApplicationContext());

        TextInput textInput = (TextInput) findViewById(R.id.text_input);
        textInput.getEditText().setHint(getResources().getString(R.string.what_do_you_see));
        if (textInput != null) {
            int maxLength = Constants.STORY_PHRASE_LIMIT;
            // The length filter caps typed or pasted text at STORY_PHRASE_LIMIT characters.
            textInput.getEditText().setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(maxLength)
            });
            textInput.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Only the Done action is consumed; any other action returns false so the
                    // keyboard's default handling still runs.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        String phrase = v.getText().toString();
                        // An empty phrase does nothing. Whitespace-only text has a nonzero length
                        // and passes through.
                        if (phrase.length() > 0) {
                            if (!simpleProfanityFilter.
                                    textIsProfane(phrase)) {
                                guess(phrase);
                                handled = true;
                            } else {
                                // A profane phrase is still reported as handled, so the keyboard's
                                // default Done handling does not run and the text stays for
                                // editing.
                                showProfanityAlert();
                                handled = true;
                            }

                        }
                    }
                    return handled;
                }
            });
        }
    }

    protected void guess(String phrase) {
        // The new turn is previous + 1. Previous 7 gives 8 < 9, so the player picks who goes next;
        // previous 8 gives 9, the final turn, sent straight to the presenter.
        if (previousTurn.getSequenceNumber() + 1 < 9) {
            Intent intent = new Intent(this, ChooseRecipientActivity.class);
            intent.putExtra(Constants.STORY_ID_KEY, storyId);
            // Sends the previous turn's sequence number, not the incremented one.
            intent.putExtra(Constants.TURN_ID_KEY, previousTurn.getSequenceNumber());
            intent.putExtra(Constants.PHRASE_KEY, phrase);
            intent.putExtra(Constants.PREVIOUS_PLAYER_ID_KEY, previousTurn.getPlayerId());
            intent.putExtra(Constants.ACTION_ID_KEY, "PHRASE_TURN_ACTION");
            startActivity(intent);
        } else {
            showBusy();
            presenter.takeFinalPhraseTurn(storyId, previousTurn.getSequenceNumber(), phrase);
        }
        //log analytics
        Map<String,String> params = new HashMap<>();
        // Logged on both branches as soon as the guess is sent, before either outcome is known.
        params.put("type", "phrase");
        AnalyticsManager.getInstance().logEvent("Start_story_turn", params);
        logFirstTimeUserEvent("FT_Joined_Story", params);

        if (isQuickTurn) {
            AnalyticsManager.getInstance().logEvent("Phrase_Quick_Turn_Sent");
        }
    }

    @Override
    public void handlePhraseTurnSuccess() {
        hideBusy();
        // Only reached from the final-turn branch, since the other branch hands off to
        // ChooseRecipientActivity.
        returnToMenu(storyId, Constants.GUESSING_TURN_COMPLETE);
    }

    @Override
    public void handlePhraseTurnError() {
        hideBusy();
        // The screen stays open so the guess can be sent again.
        handleAPIError(getResources().getString(R.string.something_went_wrong));
    }

    @Override
    public void playerTagSelected(final PlayerTag tag) {
        // Opens the profile 200 ms after the tap, on the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startProfileActivity(tag.getPlayer());
            }
        }, 200);
    }

    private void checkFTUECount() {
        Context ctx = DrawStoryApp.getInstance().getApplicationContext();
        // The server counter is fetched only when the locally stored count is 0; any nonzero local
        // value skips both help checks.
        int count = new SharedPrefsManager().storedInt(ctx, Constants.FTUE_FIRST_PHRASE);
        if (count == 0) {
            presenter.getFTUECounter(Constants.FTUE_FIRST_PHRASE);
        }
    }

    private void checkReportFTUECount() {
        Context ctx = DrawStoryApp.getInstance().getApplicationContext();
        int count = new SharedPrefsManager().storedInt(ctx, Constants.FTUE_REPORT);
        if (count == 0) {
            presenter.getFTUECounter(Constants.FTUE_REPORT);
        }
    }

    @Override
    public void getCounterSuccess(String counter, int count) {
        // Chains the two counters: the report help is checked only when the server says the
        // first-phrase help was already shown, so at most one sheet appears per visit.
        if (counter.equals(Constants.FTUE_FIRST_PHRASE)) {
            if (count == 0) {
                showHelp(R.id.first_phrase_help);
                // The counter is raised right after showing help so it is not shown on the next
                // visit.
                presenter.incFTUECounter(counter);
            } else {
                checkReportFTUECount();
            }
        } else if (counter.equals(Constants.FTUE_REPORT)) {
            if (count == 0) {
                showHelp(R.id.ftue_report);
                presenter.incFTUECounter(counter);
            }
        }
    }

    /**
     * Failed counter fetch: no help sheet is shown.
     */
    @Override
    public void getCounterError(String counter) {

    }

    /**
     * Increment results are not used by this screen.
     */
    @Override
    public void incCounterSuccess(String counter, int count) {

    }

    /**
     * A failed increment is ignored, so the sheet may appear again on a later visit.
     */
    @Override
    public void incCounterError(String counter) {

    }

    private void showHelp(int id) {
        // Clears any busy state before the help sheet covers the screen.
        hideBusy();
        HelpBFragment helpFragment = HelpBFragment.newInstance(id);
        helpFragment.listener = this;
        FragmentManager manager = getFragmentManager();
        // The sheet is only added when activityIsSafe() agrees; commitAllowingStateLoss permits
        // the commit after state is saved, and any IllegalStateException is logged instead of
        // crashing.
        if (manager != null && activityIsSafe()) {
            try {
                manager.beginTransaction().add(helpFragment, "HelpB").commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    // region HelpBFragmentListener

    @Override
    public void closeHelpBFragment(HelpBFragment controller) {
        // Dismissing is all closing needs; no state is kept about the help sheet.
        controller.dismiss();
    }

    //endregion HelpBFragmentListener

    public void initReportButton() {
        // The report sheet opens when the button is released, through the support fragment
        // manager.
        BorderedToggleButton reportButton = (BorderedToggleButton) findViewById(R.id.report_button);
        reportButton.listener = new BorderedToggleButton.BorderedToggleButtonListener() {
            @Override
            public void buttonUp(BorderedToggleButton button) {
                ReportFragment controller = ReportFragment.newInstance(ReportFragment.REPORT_STORY_MODE);
                controller.show(getSupportFragmentManager(), controller.getTag());
            }
        };
    }

    // region ReportFragmentListener

    @Override
    public void reportReason(final ReportFragment controller, final int reason) {
        //log analytics
        Map<String,String> params = new HashMap<>();
        // Both values go to analytics as decimal strings.
        params.put("reason", String.format("%d", reason));
        params.put("id", String.format("%d", storyId));
        AnalyticsManager.getInstance().logEvent("report_phrase", params);

        Handler handler = new Handler();
        // The sheet is swapped for the confirm alert 300 ms after the reason is picked.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A screen rotated meanwhile is gone, and the new one shows the sheet again. One
                // sent to the background shows the alert on its return.
                if (getSupportFragmentManager().isDestroyed()) {
                    return;
                }
                // Stored here because the alert's callback receives only the dialog, not the
                // reason.
                reportReason = reason;
                controller.dismissAllowingStateLoss();
                String title = getString(R.string.report_dialog_title);
                String message = getString(R.string.story_report_dialog_message);
                DrawStoryAlert alert = DrawStoryAlert.newInstance(title, message, DrawStoryAlert.TWO_BUTTON_MODE, null);
                alert.setListener(GuessDrawingActivity.this);
                // The "Alert-Report" tag is what both alert callbacks match on to tell this alert
                // from the superclass's alerts.
                getFragmentManager().beginTransaction().add(alert, "Alert-Report").commitAllowingStateLoss();
            }
        },300);

    }

    //endregion ReportFragmentListener

    @Override
    public void onDrawStoryAlertBooleanPositiveClick(DialogFragment alert) {
        // Alerts with any other tag fall through to the superclass handling.
        if(alert.getTag().equals("Alert-Report")) {
            alert.dismiss();
            showBusy();
            // Busy until the presenter calls entityReportSuccessful or entityReportError.
            presenter.report(storyId, reportReason);
        } else {
            super.onDrawStoryAlertBooleanPositiveClick(alert);
        }
    }

    @Override
    public void onDrawStoryAlertBooleanNegativeClick(DialogFragment alert) {
        if(alert.getTag().equals("Alert-Report")) {
            // Cancelling just closes the alert; the stored reason is replaced by the next report.
            alert.dismiss();
        } else {
            super.onDrawStoryAlertBooleanNegativeClick(alert);
        }
    }

    @Override
    public void entityReportSuccessful() {
        Context ctx = DrawStoryApp.getInstance().getApplicationContext();
        // A local broadcast carrying the story id lets in-process listeners react to the reported
        // pending story.
        Intent intent = new Intent(Constants.PENDING_STORY_REPORTED_BROADCAST);
        intent.putExtra(Constants.STORY_ID_KEY, storyId);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
        hideBusy();
        toast(getString(R.string.report_thank_you));
        // The screen closes after the thank-you toast, so the reported drawing is not guessed.
        finish();
    }

    @Override
    public void entityReportError() {
        // The screen stays open so the report can be tried again.
        hideBusy();
        toast(getString(R.string.something_went_wrong));
    }
}
