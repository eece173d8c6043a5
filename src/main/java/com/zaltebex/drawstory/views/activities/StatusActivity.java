/*
 * Shows one status (a feed item), its first listed player and its comments, loaded in batches, and
 * handles liking, starring, reposting, sharing as an image, reporting and a first-use help sheet.
 * Loading waits for the first layout pass so that the adapter knows its row width. After that,
 * presenter callbacks chain from renderStatus to the player fetch and the first comment batch.
 * Adapter taps go to the presenter, and only its success callbacks change the like or favourite
 * flag on the adapter's status before a redraw. A report keeps its chosen reason in a field
 * between the report sheet and the confirm alert.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.archive.comments.Comment;
import com.zaltebex.drawstory.model.archive.feed.FeedItem;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.model.prefs.SharedPrefsManager;
import com.zaltebex.drawstory.presenters.implementations.StatusPresenter;
import com.zaltebex.drawstory.presenters.interfaces.IStatusPresenter;
import com.zaltebex.drawstory.utils.ShareUtils;
import com.zaltebex.drawstory.views.adapters.StatusAdapter;
import com.zaltebex.drawstory.views.components.DrawStoryAlert;
import com.zaltebex.drawstory.views.components.TextInput;
import com.zaltebex.drawstory.views.drawing.StatusShareImageFactory;
import com.zaltebex.drawstory.views.fragments.HelpBFragment;
import com.zaltebex.drawstory.views.fragments.ReportFragment;
import com.zaltebex.drawstory.views.interfaces.IStatusView;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StatusActivity extends DrawStoryActivity
    implements IStatusView, StatusAdapter.StatusAdapterListener, HelpBFragment.HelpBFragmentListener,
    ReportFragment.ReportFragmentListener, DrawStoryAlert.DrawStoryAlertListener {

  private StatusAdapter adapter;
  private IStatusPresenter presenter;
  private RecyclerView recyclerView;
  /**
   * Batch size for every comment request, also passed to the adapter with each batch it receives.
   */
  private final int commentsBatchSize = 10;
  /**
   * Reason chosen in the report sheet, kept until the confirm alert's positive button sends it
   * with the report.
   */
  private int reportReason;
  /**
   * Handed to ShareUtils with each share attempt; onRequestPermissionsResult matches it to retry
   * the share.
   */
  private final int writeExternalStorageRequestCode = 1000;
  /**
   * Set only by renderStatus, so shareStatus has no status to draw before the first fetch
   * succeeds.
   */
  private FeedItem status;
  private long statusId;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_status);

    configBackButton();
    // Falls back to 0 when the intent carries no STATUS_ID_KEY extra; the comment input and every
    // presenter call use this id.
    statusId = getIntent().getLongExtra(Constants.STATUS_ID_KEY, 0);
    initPresenter();
    initRecycler();
    initCommentInput();
    initFavouritesButton();

    // The status fetch starts from here, once the layout is measured, rather than directly in
    // onCreate.
    observerViewTree();

    Map<String, String> params = new HashMap<>();
    params.put("type", "status");
    FlurryAgent.logEvent("View_entity", params);

    checkFTUECount();
  }

  @Override protected void onResume() {
    super.onResume();
    // Redraws from whatever the adapter already holds each time the screen returns to the
    // foreground; no new fetch is made.
    adapter.notifyDataSetChanged();
  }
  @Override public void onRequestPermissionsResult(int requestCode,
      @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Only a granted first result for this request code retries the share; a denial or an empty
    // result does nothing.
    if ((requestCode == writeExternalStorageRequestCode) && (grantResults.length > 0) &&
        (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
      shareStatus();
    }
  }

  private void initPresenter() {
    this.presenter = new StatusPresenter(this);
  }

  private void initRecycler() {
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    adapter = new StatusAdapter();
    adapter.setListener(this);
    recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    if (recyclerView != null) {
      recyclerView.setLayoutManager(layoutManager);
      recyclerView.setAdapter(adapter);
    }
  }

  protected void initCommentInput() {
    TextInput textInput = (TextInput) findViewById(R.id.text_input);
    textInput.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // As with a guess, only the Done action with some text sends the comment.
        if (actionId == EditorInfo.IME_ACTION_DONE && v.getText().length() > 0) {
          // The field is cleared at once, and the comment appears in the list only when the
          // presenter calls addUserComment back.
          presenter.postComment(statusId, v.getText().toString());
          v.setText("");
          return true;
        }
        return false;
      }
    });
  }

  private void initFavouritesButton() {
    findViewById(R.id.favourites_button).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent(StatusActivity.this, FavouritesActivity.class);
        // Opens the favourites of the user whose ID is stored in shared prefs, not those of the
        // status's player.
        intent.putExtra(Constants.PLAYER_ID_KEY, new SharedPrefsManager().userID(StatusActivity.this));
        startActivity(intent);
      }
    });
  }

  protected void observerViewTree() {

    final View view = findViewById(android.R.id.content);
    final ViewTreeObserver observer = view.getViewTreeObserver();
    if (observer.isAlive()) {
      observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override public void onGlobalLayout() {
          // Removed on its first call, so later layout passes, such as the keyboard opening, do
          // not fetch the status again.
          view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          final int width = view.getWidth();
          // getDimension returns pixels, so a 1080 px wide view with a 48 px margin on each side
          // gives 1080 − 96 = 984 px per row.
          final int margins = (int) (2 * getResources().getDimension(R.dimen.activity_horizontal_margin));
          // Set before fetchStatus so the width is in place when renderStatus hands the status to
          // the adapter.
          adapter.rowWidth = width - margins;
          fetchStatus();
        }
      });
    }
  }

  private void fetchStatus() {
    // The busy indicator stays up until renderStatus or getStatusError hides it.
    showBusy();
    presenter.fetchStatus(statusId);
  }

  @Override public void renderStatus(FeedItem status) {
    this.status = status;
    // Only the first entry of the status's player list is fetched; renderPlayer later hands it to
    // the adapter.
    fetchPlayer(status.getPlayers().get(0));
    hideBusy();
    adapter.setStatus(status);
    // The first comment batch is requested only after the status is set; loadMoreCommentsSelected
    // makes the same call, so which batch comes back is up to the presenter.
    presenter.fetchComments(statusId, commentsBatchSize);
  }

  @Override public void getStatusError() {
    hideBusy();
    handleAPIError(getResources().getString(R.string.something_went_wrong));
  }

  private void fetchPlayer(long userId) {
    presenter.fetchPlayer(userId);
  }

  @Override public void renderPlayer(Player player) {
    adapter.setPlayer(player);
  }

  @Override public void updatePlayers(List<Player> players) {
    adapter.updatePlayers(players);
  }

  @Override public void addComments(List<Comment> comments, boolean allCommentsAdded) {
    adapter.addComments(comments, commentsBatchSize, allCommentsAdded);
  }

  @Override public void loadMoreCommentsSelected() {
    presenter.fetchComments(statusId, commentsBatchSize);
  }

  @Override public void commentSelected(Comment comment) {

  }

  @Override public void addUserComment(Comment comment) {
    adapter.addUserComment(comment);
  }

  @Override public void postCommentFailed() {
    handleAPIError(getResources().getString(R.string.something_went_wrong));
  }

  @Override public void playerSelected(final Player player) {
    if (player != null) {
      final Handler h = new Handler();
      h.postDelayed(new Runnable() {
        @Override public void run() {
          // Null players are ignored; others open their profile 200 ms after the tap.
          startProfileActivity(player);
        }
      }, 200);
    }
  }

  @Override public void playerSelected(long selectedPlayerId) {
    final Handler h = new Handler();
    h.postDelayed(new Runnable() {
      @Override public void run() {
      }
    }, 200);
  }

  @Override public void likeStatusSelected() {
    // The adapter's current flag decides between like and unlike; it changes only in the success
    // callbacks, so a failed request leaves it as it was.
    if (adapter.getStatus().isLike()) {
      presenter.unlikeStatus(statusId);
    } else {
      presenter.likeStatus(statusId);
    }
  }

  @Override public void likeStatusSuccess() {
    adapter.getStatus().setLike(true);
    adapter.notifyDataSetChanged();
  }

  @Override public void likeStatusFailed() {
    handleAPIError(getResources().getString(R.string.something_went_wrong));
  }

  @Override public void unlikeStatusSuccess() {
    adapter.getStatus().setLike(false);
    adapter.notifyDataSetChanged();
  }

  @Override public void unlikeStatusFailed() {
    handleAPIError(getResources().getString(R.string.something_went_wrong));
  }

  @Override public void startStatusSelected() {
    // "Star" here is the favourite flag and follows the same pattern as likes: the adapter's
    // current flag picks the call, and only a success flips it.
    if (adapter.getStatus().isFavorite()) {
      presenter.unfavStatus(statusId);
    } else {
      presenter.favStatus(statusId);
    }
  }

  @Override public void starStatusSuccess() {
    adapter.getStatus().setFavorite(true);
    adapter.notifyDataSetChanged();
  }

  @Override public void starStatusFailed() {
    handleAPIError(getResources().getString(R.string.something_went_wrong));
  }

  @Override public void unstarStatusSuccess() {
    adapter.getStatus().setFavorite(false);
    adapter.notifyDataSetChanged();
  }

  @Override public void unstarStatusFailed() {
    handleAPIError(getResources().getString(R.string.something_went_wrong));
  }

  @Override public void repostStatusSelected() {
    // Repost goes through the presenter, while moreStatusSelected builds and shares an image on
    // the device.
    presenter.shareStatus(statusId);
  }

  @Override public void handleShareSuccess() {
    toast(getString(R.string.status_shared));
  }

  @Override public void handleShareError() {
    handleAPIError(getResources().getString(R.string.something_went_wrong));
  }

  @Override public void moreStatusSelected() {
    shareStatus();
  }

  private void shareStatus() {
    StatusShareImageFactory factory = new StatusShareImageFactory();

    factory.generateBitmap(status, new StatusShareImageFactory.StatusImageFactoryCallback() {
      @Override public void onImageReady(Bitmap bitmap) {

        if (StatusActivity.this != null) {

          // Locale.US keeps the digits ASCII; status id 42 gives "status_42.jpg".
          String fileName = String.format(Locale.US, "status_%d.jpg",statusId);

          // A null intent starts no chooser; the request code passed here is the one
          // onRequestPermissionsResult checks before calling shareStatus again.
          Intent shareIntent = ShareUtils.shareImageIntent(bitmap, fileName, StatusActivity.this, writeExternalStorageRequestCode);
          if (shareIntent != null) {
            startActivity(Intent.createChooser(shareIntent, "Share with"));
          }
        }
      }

      @Override public void onImageError() {
        toast(getString(R.string.cannot_share_status));
      }
    });
  }

  @Override public void reportStatusSelected() {
    final ReportFragment fragment = ReportFragment.newInstance(ReportFragment.REPORT_STATUS_MODE);
    fragment.show(getSupportFragmentManager(), fragment.getTag());
  }

  @Override public void reportReason(final ReportFragment fragment, final int reason) {
    new Handler().postDelayed(new Runnable() {
      @Override public void run() {
        // A screen rotated meanwhile is gone, and the new one shows the sheet again. One sent to
        // the background shows the alert on its return.
        if (getSupportFragmentManager().isDestroyed()) {
          return;
        }
        // The reason is stored before the sheet is dismissed, so it is still there when the
        // alert's positive click sends it.
        reportReason = reason;
        fragment.dismissAllowingStateLoss();
        String title = getString(R.string.report_dialog_title);
        String text = getString(R.string.status_report_dialog_message);
        DrawStoryAlert alert = DrawStoryAlert.newInstance(title, text, DrawStoryAlert.TWO_BUTTON_MODE, null);
        alert.setListener(StatusActivity.this);
        // The alert goes through the platform fragment manager, matching the
        // android.app.DialogFragment its callbacks receive, while the report sheet uses the
        // support manager; commitAllowingStateLoss lets the add go ahead even after state has been
        // saved.
        getFragmentManager().beginTransaction().add(alert, "Alert-Report").commitAllowingStateLoss();
      }
    }, 300);
  }

  @Override public void onDrawStoryAlertBooleanPositiveClick(DialogFragment dialog) {
    // The "Alert-Report" tag routes the click to the report; any other alert falls through to the
    // parent activity's handling.
    if (dialog.getTag().equals("Alert-Report")) {
      dialog.dismiss();
      showBusy();
      presenter.report(statusId, reportReason);
    } else {
      super.onDrawStoryAlertBooleanPositiveClick(dialog);
    }
  }

  @Override
  public void onDrawStoryAlertBooleanNegativeClick(DialogFragment dialog) {
    if (dialog.getTag().equals("Alert-Report")) {
      dialog.dismiss();
    } else {
      super.onDrawStoryAlertBooleanNegativeClick(dialog);
    }
  }

  @Override public void entityReportSuccessful() {
    hideBusy();
    toast(getString(R.string.report_thank_you));
    // A successful report closes the status screen.
    finish();
  }

  @Override public void entityReportError() {
    hideBusy();
    toast(getString(R.string.something_went_wrong));
  }

  private void checkFTUECount() {
    Context ctx = DrawStoryApp.getInstance().getApplicationContext();
    SharedPrefsManager manager = new SharedPrefsManager();
    // Only a stored value of 0 leads to asking the presenter for the counter; nothing here writes
    // this stored value.
    int storedCount = manager.storedInt(ctx, Constants.FTUE_SOCIAL_CONTROLS);
    if (storedCount == 0) {
      presenter.getSocialFTUECounter();
    }
  }

  @Override public void getCounterSuccess(String key, int count) {
    // Help shows only when the fetched counter is also 0, and the counter is then incremented so
    // it is not 0 on a later check.
    if (count == 0) {
      showHelp();
      presenter.incSocialFTUECounter();
    }
  }

  /**
   * A failed counter read shows no help; the increment results are ignored as well.
   */
  @Override public void getCounterError(String key) {}

  @Override public void incCounterSuccess(String key, int count) {}

  @Override public void incCounterError(String key) {}

  private void showHelp() {
    // The help sheet is added one second after the counter arrives, through the platform fragment
    // manager with state-loss allowed.
    new Handler().postDelayed(new Runnable() {
      @Override public void run() {
        HelpBFragment helpFragment = HelpBFragment.newInstance(R.id.social_help);
        helpFragment.listener = StatusActivity.this;
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
          fm.beginTransaction().add(helpFragment, "HelpB").commitAllowingStateLoss();
        }
      }
    }, 1000);
  }

  @Override
  public void closeHelpBFragment(HelpBFragment fragment) {
    fragment.dismiss();
  }

}
