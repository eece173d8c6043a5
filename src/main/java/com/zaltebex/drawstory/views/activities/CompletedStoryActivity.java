/*
 * Shows a finished story as a scrolling list of its turns and comments, and handles liking,
 * sharing, commenting, reporting and first-time help for it. The activity is the view half of a
 * presenter pair: it calls presenter methods, and results come back through the
 * ICompletedStoryView callbacks such as renderStory, addComments and the like, share and report
 * outcomes. Loading starts only after the first layout pass, when the row width is known.
 * renderStory then keeps the Story and asks for the first batch of comments. First-time help is
 * gated first by a locally stored count and then by a counter fetched through the presenter, and a
 * report passes through a bottom sheet, a confirmation alert and a local broadcast before the
 * screen closes.
 */
package com.zaltebex.drawstory.views.activities;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.analytics.AnalyticsManager;
import com.zaltebex.drawstory.model.archive.comments.Comment;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.model.entities.Story;
import com.zaltebex.drawstory.model.entities.StoryCache;
import com.zaltebex.drawstory.model.prefs.SharedPrefsManager;
import com.zaltebex.drawstory.presenters.implementations.CompletedStoryPresenter;
import com.zaltebex.drawstory.presenters.interfaces.ICompletedStoryPresenter;
import com.zaltebex.drawstory.utils.DrawStoryUtils;
import com.zaltebex.drawstory.utils.ShareUtils;
import com.zaltebex.drawstory.views.adapters.CompletedStoryAdapter;
import com.zaltebex.drawstory.views.components.DrawStoryAlert;
import com.zaltebex.drawstory.views.components.NavBar;
import com.zaltebex.drawstory.views.components.PlayerTag;
import com.zaltebex.drawstory.views.components.TextInput;
import com.zaltebex.drawstory.views.drawing.StoryShareImageFactory;
import com.zaltebex.drawstory.views.fragments.HelpBFragment;
import com.zaltebex.drawstory.views.fragments.ReportFragment;
import com.zaltebex.drawstory.views.interfaces.ICompletedStoryView;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves as listener for the adapter's row actions, the help fragment's close button and the
 * report sheet's chosen reason, so user actions from those components all arrive at methods here.
 */
public class CompletedStoryActivity extends DrawStoryActivity implements ICompletedStoryView, CompletedStoryAdapter.CompletedStoryAdapterListener, HelpBFragment.HelpBFragmentListener, ReportFragment.ReportFragmentListener {

  /**
   * Created in initPresenter before any fetch is made, and used by every network action on this
   * screen.
   */
  private ICompletedStoryPresenter presenter;
  private RecyclerView recyclerView;
  private CompletedStoryAdapter adapter;

  /**
   * Comments are requested ten at a time. The same number is handed to the adapter and also sets
   * row position 9, which the scroll listener waits for.
   */
  private final int commentsBatchSize = 10;
  /**
   * The permission result handler and ShareUtils.shareImageIntent share this request code. A grant
   * that arrives with it reruns shareStory.
   */
  private final int writeExternalStorageRequestCode = 1000;

  private long storyId;
  /**
   * Holds the reason picked in the report sheet until the confirmation alert is accepted, then
   * goes out with the report.
   */
  private int reportReason;
  /**
   * Set by renderStory. The like and share actions read it, so they depend on the story having
   * loaded first.
   */
  private Story story;

  private boolean userinStory;

  // ads...
  private boolean showAdOnLaunch;
  /**
   * Set just before an ad is shown and never reset here.
   */
  private boolean adShown;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_completed_story);

    // A missing extra leaves the id at 0, and that value is still passed on to the adapter and the
    // presenter.
    storyId = getIntent().getLongExtra(Constants.STORY_ID_KEY, 0L);
    userinStory = getIntent().getBooleanExtra(Constants.USER_IN_STORY_KEY, false);

    showAdOnLaunch = false;

    // initRecycler must run before observerViewTree, because the layout callback writes
    // adapter.rowWidth and onResume calls adapter.notifyDataSetChanged.
    initTitle();
    initPresenter();
    configBackButton();
    initRecycler();
    initCommentInput();
    observerViewTree();

    AdColony.configure(this, "", "YOUR_ADCOLONY_APP_ID", "YOUR_ADCOLONY_ZONE_ID");

    // analytics...
    Map<String, String> parameters = new HashMap<>();
    parameters.put("type", "story");
    AnalyticsManager.getInstance().logEvent("View_entity", parameters);

    // ftue...
    checkFirstViewFTUE();
  }

  private void initTitle() {
    NavBar navBar = (NavBar)findViewById(R.id.nav_bar);
    navBar.setTitle(getResources().getString(R.string.completed_story));
  }

  @Override
  public void onPause() {
    super.onPause();
    AdColony.pause();
  }

  @Override
  public void onResume() {
    super.onResume();
    AdColony.resume(this);
    // Rebinds every row each time the screen comes back to the front.
    adapter.notifyDataSetChanged();
  }

  /*
  * Initialize presenter...
  * */
  protected void initPresenter() {
    presenter = new CompletedStoryPresenter(this);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == writeExternalStorageRequestCode) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        shareStory();
      }
    }
  }

  protected void observerViewTree() {
    // configure the view...
    final View view = findViewById(android.R.id.content);
    ViewTreeObserver vto = view.getViewTreeObserver();

    if (vto.isAlive()) {
      vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {

          // The listener removes itself on its first call. Global layout fires repeatedly, so
          // without this the width would be read and the story fetched again and again.
          view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

          int width = view.getWidth();
          // Row width is the content width minus the horizontal margin on each side. For example,
          // a 1080 px view with a 48 px margin gives 1080 - 96 = 984 px.
          int rowWidth = width - (int)(CompletedStoryActivity.this.getResources().getDimension(R.dimen.activity_horizontal_margin) * 2);
          adapter.rowWidth = rowWidth;

          // fetch story...
          fetchStory();
        }
      });
    }
  }

  protected void initRecycler() {
    final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
    adapter = new CompletedStoryAdapter(storyId, this);

    recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
    if (recyclerView != null) {
      recyclerView.setLayoutManager(linearLayoutManager);
      recyclerView.setAdapter(adapter);
      recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
          super.onScrolled(recyclerView, dx, dy);
          int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
          // This matches only when the last visible row is exactly position 9, the end of the
          // first comment batch. The listener then removes itself, so the social help check runs
          // at most once per screen.
          if (lastVisiblePosition == commentsBatchSize - 1) {
            recyclerView.removeOnScrollListener(this);
            checkSocialControlsFTUE();
          }

        }
      });
    }
  }

  protected void initCommentInput() {
    TextInput textInput = (TextInput) findViewById(R.id.text_input);
    textInput.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // As with a guess, only the Done action with some text sends the comment.
        if (actionId == EditorInfo.IME_ACTION_DONE && v.getText().length() > 0) {
          presenter.postComment(storyId, v.getText().toString());
          // The result of the post comes back later, through addUserComment or postCommentFailed.
          v.setText("");
          return true;
        }
        return false;
      }
    });
  }

  protected void fetchStory() {
    // The busy indicator is cleared by renderStory or fetchStoryFailed, whichever the presenter
    // calls.
    showBusy();
    presenter.fetchStory(storyId);
  }

  @Override
  public void renderStory(final Story story) {
    hideBusy();
    this.story = story;
    adapter.setStoryIsLiked(story.getLike());
    adapter.addStoryTurns(story.getStoryTurns());
    // Comments are requested only after the story has arrived, and the first batch comes back
    // through addComments.
    presenter.fetchComments(storyId, commentsBatchSize);
  }

  @Override
  public void fetchStoryFailed() {
    hideBusy();
    handleAPIError(getResources().getString(R.string.something_went_wrong));
  }

  @Override
  public void renderPlayers(List<Player> players) {
    adapter.updatePlayers(players);
  }

  // ******
  // *** FTUE
  // ******
  private void checkFirstViewFTUE() {

    Context ctx = DrawStoryApp.getInstance().getApplicationContext();
    int count = new SharedPrefsManager().storedInt(ctx, Constants.FTUE_FIRST_STORY);
    // Only a stored count of 0 leads to asking the presenter for the remote counter. Any other
    // count goes straight to the ad check instead.
    if (count == 0) {
      // get the number of stories viewed...
      presenter.getFirstStoryCounter();
    }
    else {
      checkShowAdOnLaunch();
    }
  }

  private void checkSocialControlsFTUE() {
    Context ctx = DrawStoryApp.getInstance().getApplicationContext();
    int count = new SharedPrefsManager().storedInt(ctx, Constants.FTUE_SOCIAL_CONTROLS);
    if (count == 0) {
      presenter.getSocialFTUECounter();
    }
  }

  private void checkFTUEStoryLike() {
    Context ctx = DrawStoryApp.getInstance().getApplicationContext();
    int count = new SharedPrefsManager().storedInt(ctx, Constants.FTUE_STORY_LIKE);
    Log.d("***", "count: " + count);
    if (count == 0) {
      presenter.getCounter(Constants.FTUE_STORY_LIKE);
    }
  }

  @Override
  public void getCounterSuccess(String counter, int count) {

    // Each counter name selects its own help screen. A remote count of 0 shows that help and then
    // asks the presenter to increment the same counter.
    if (counter.equals(Constants.FTUE_SOCIAL_CONTROLS)) {
      // increment the ftue social controls
      if (count == 0) {
        showHelp(R.id.social_help, "social");
        presenter.incSocialFTUECounter();
      }
    }
    else if (counter.equals(Constants.FTUE_FIRST_STORY)) {
      // increment the first story counter...
      if (count == 0) {
        showHelp(R.id.first_story_help, "story");
        presenter.incFirstStoryCounter();
      }
    }
    else if (counter.equals(Constants.FTUE_STORY_LIKE)) {
      if (count == 0) {
        showHelp(R.id.first_story_like, "like");
        presenter.incCounter(Constants.FTUE_STORY_LIKE);
      }
    }
  }

  @Override
  public void getCounterError(String counter) { }

  @Override
  public void incCounterSuccess(String counter, int count) { }

  @Override
  public void incCounterError(String counter) { }

  private void showHelp(int resourceId, String tag) {
    hideBusy();
    HelpBFragment helpBFragment = HelpBFragment.newInstance(resourceId);
    helpBFragment.listener = this;
    FragmentManager manager =this.getFragmentManager();

    // Help is added only while activityIsSafe holds. commitAllowingStateLoss allows the
    // transaction even after state is saved, and an IllegalArgumentException from it is printed
    // and the help skipped.
    if (manager != null && activityIsSafe()) {
      try {
        manager.beginTransaction()
                .add(helpBFragment, tag)
                .commitAllowingStateLoss();
      }
      catch (IllegalArgumentException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void closeHelpBFragment(HelpBFragment fragment) {
    fragment.dismiss();
  }

  private void checkShowAdOnLaunch() {
    Context ctx = DrawStoryApp.getInstance().getApplicationContext();
    int count = new SharedPrefsManager().storedInt(ctx, "ftueSocialControls");
    // An ad is tried only when the stored count is nonzero and both showAdOnLaunch and userinStory
    // are true.
    if (count != 0 && showAdOnLaunch && userinStory) {
      showAd();
    }
  }

  private void showAd() {
    Context ctx = DrawStoryApp.getInstance().getApplicationContext();
    // show at most once per screen, and only once the ad-free time has run out
    if (DrawStoryUtils.adFreeTimeExpired(ctx) && !adShown) {
      adShown = true;
      AdColonyVideoAd ad = new AdColonyVideoAd();
      ad.show();
    }
  }

  @Override
  public void addComments(List<Comment> comments, boolean allCommentsLoaded) {
    // The batch size and the allCommentsLoaded flag are passed along with the comments for the
    // adapter to use.
    adapter.addComments(comments, commentsBatchSize, allCommentsLoaded);
  }

  @Override
  public void addUserComment(Comment comment) {
    adapter.addUserComment(comment);
    // After the user's own comment is added, the list scrolls to its last row so that comment
    // comes into view.
    recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
  }

  @Override
  public void postCommentFailed() {
    handleAPIError(getResources().getString(R.string.something_went_wrong));
  }

  @Override
  public void loadMoreCommentsSelected() {
    presenter.fetchComments(storyId, commentsBatchSize);
  }

  @Override
  public void likeStorySelected() {
    // The choice follows the story's current like flag: a liked story is unliked, otherwise it is
    // liked.
    if (story.getLike()) {
      AnalyticsManager.getInstance().logEvent("Unlike_entity");
      presenter.unlikeStory(storyId);
    }
    else {
      AnalyticsManager.getInstance().logEvent("Like_entity");
      presenter.likeStory(storyId);
    }
  }

  @Override
  public void likeStorySuccess() {
    story.setLike(true);
    // The updated story is written to StoryCache, then the adapter's flag is changed, and only
    // after that does the like help check run.
    StoryCache.getInstance().updateStory(story);
    adapter.setStoryIsLiked(true);
    checkFTUEStoryLike();
  }

  @Override
  public void likeStoryFailed(int errorCode) {
    // Code 409, HTTP Conflict, is treated as an already liked story and gets only a toast. Any
    // other code shows the generic error.
    if (errorCode == 409) {
      // we already liked it...
      toast(getString(R.string.already_liked_story));
    }
    else {
      handleAPIError(getResources().getString(R.string.something_went_wrong));
    }
  }

  @Override
  public void unlikeStorySuccess() {
    story.setLike(false);
    StoryCache.getInstance().updateStory(story);
    adapter.setStoryIsLiked(false);
  }

  @Override
  public void unlikeStoryFailed() {
    handleAPIError(getResources().getString(R.string.something_went_wrong));
  }

  @Override
  public void starStorySuccess() {
    // not currently used...
  }

  @Override
  public void starStoryFailed() {
    // not currently used...
  }

  @Override
  public void unstarStorySuccess() {
    // not currently used...
  }

  @Override
  public void unstarStoryFailed() {
    // not currently used...
  }

  @Override
  public void handleShareSuccess() {
    toast(getString(R.string.story_shared));
  }

  @Override
  public void handleShareError() {
    handleAPIError(getResources().getString(R.string.something_went_wrong));
  }

  @Override
  public void moreStorySelected() {
    // The "more" action goes straight to sharing.
    shareStory();
  }

  private void shareStory() {
    AnalyticsManager.getInstance().logEvent("share_story");

    showBusy();

    StoryShareImageFactory imageFactory = new StoryShareImageFactory();
    // The bitmap arrives through a callback, and both outcomes clear the busy indicator set above.
    imageFactory.generateBitmap(story, new StoryShareImageFactory.StoryImageFactoryCallback() {
      @Override
      public void onImageReady(Bitmap bitmap) {
        // The chooser opens only while activityIsSafe holds.
        if (activityIsSafe()) {
          hideBusy();
          // Locale.US keeps the digits ASCII. For example, story id 42 gives story_42.jpg.
          String filename = String.format(Locale.US, "story_%d.jpg", storyId);
          Intent shareIntent = ShareUtils.shareImageIntent(bitmap, filename, CompletedStoryActivity.this, writeExternalStorageRequestCode);
          // A null intent from ShareUtils opens no chooser. The permission handler can rerun
          // shareStory later with the same request code.
          if (shareIntent != null) {
            startActivity(Intent.createChooser(shareIntent, "Share with"));
          }
        }
      }

      @Override
      public void onImageError() {
        hideBusy();
        toast(getString(R.string.cannot_share_story));
      }
    });
  }

  @Override
  public void playerTagSelected(PlayerTag playerTag) {
    launchProfileActivity(playerTag.getPlayer());
  }

  @Override
  public void playerSelected(Player player) {
    // Null players are ignored here, while playerTagSelected passes its tag's player on without a
    // check.
    if (player != null) {
      launchProfileActivity(player);
    }
  }

  private void launchProfileActivity(final Player player) {

    // The profile screen starts after 200 ms, through a Handler on this thread's looper.
    Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        startProfileActivity(player);
      }
    }, 200);
  }

  @Override
  public void reportStorySelected() {
    final ReportFragment bottomSheetDialogFragment = ReportFragment.newInstance(ReportFragment.REPORT_STORY_MODE);
    bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
  }

  @Override
  public void reportReason(final ReportFragment fragment, final int reason) {
    Map<String, String> parameters = new HashMap<>();
    // The reason and story id go to analytics as decimal strings; for example, reason 2 and id 42
    // are sent as "2" and "42".
    parameters.put("reason", String.format("%d", reason));
    parameters.put("id", String.format("%d", storyId));
    AnalyticsManager.getInstance().logEvent("report_story", parameters);

    Handler handler = new Handler();
    // After 300 ms, the reason is stored, the sheet is dismissed and a two-button alert is added
    // under the tag Alert-Report, which the alert click handlers look for.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        // A screen rotated meanwhile is gone, and the new one shows the sheet again. One sent to
        // the background shows the alert on its return.
        if (getSupportFragmentManager().isDestroyed()) {
          return;
        }
        reportReason = reason;
        fragment.dismissAllowingStateLoss();
        String title = getString(R.string.report_dialog_title);
        String message = getString(R.string.story_report_dialog_message);
        DrawStoryAlert alert = DrawStoryAlert.newInstance(title, message, DrawStoryAlert.TWO_BUTTON_MODE, null);
        alert.setListener(CompletedStoryActivity.this);
        getFragmentManager().beginTransaction().add(alert, "Alert-Report").commitAllowingStateLoss();
      }
    }, 300);
  }

  @Override
  public void onDrawStoryAlertBooleanPositiveClick(DialogFragment dialogFragment) {
    // Only the report alert is handled here: confirming it sends the stored reason with the story
    // id. Any other alert goes to the base class.
    if (dialogFragment.getTag().equals("Alert-Report")) {
      dialogFragment.dismiss();
      showBusy();
      presenter.report(storyId, reportReason);
    }
    else {
      super.onDrawStoryAlertBooleanPositiveClick(dialogFragment);
    }
  }

  @Override
  public void onDrawStoryAlertBooleanNegativeClick(DialogFragment dialogFragment) {
    if (dialogFragment.getTag().equals("Alert-Report")) {
      dialogFragment.dismiss();
    }
    else {
      super.onDrawStoryAlertBooleanNegativeClick(dialogFragment);
    }
  }

  @Override
  public void entityReportSuccessful() {
    Context ctx = DrawStoryApp.getInstance().getApplicationContext();
    // The local broadcast carries the story id, so receivers in this process learn which story was
    // reported before this screen finishes.
    Intent intent = new Intent(Constants.COMPLETED_STORY_REPORTED_BROADCAST);
    intent.putExtra(Constants.STORY_ID_KEY, storyId);

    // send the broadcast
    LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);

    hideBusy();
    toast(getString(R.string.report_thank_you));
    finish();
  }

  @Override
  public void entityReportError() {
    // On failure the screen stays open, so the user can report again.
    hideBusy();
    toast(getString(R.string.something_went_wrong));
  }
}
