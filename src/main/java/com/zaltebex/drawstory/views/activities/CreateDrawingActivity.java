/*
 * Runs the screen where a user draws a story turn, a status picture with a line of text, or an
 * avatar, either normally or during first-time setup, with the mode read from the launching
 * intent. onCreate runs the init steps in a fixed order that wires views, listeners and broadcast
 * receivers. The tool, brush and colour button groups each keep one highlighted member, and
 * lastColor and lastSelectedColor track the pencil colour that the colours fragment and the
 * receivers can replace. Sending serializes the canvas's draw data, checks it by decoding a copy,
 * Base64-encodes it, and then either opens recipient selection or hands it to the presenter, whose
 * replies close the screen. Confirmation alerts all return through one tag-based handler, and
 * first-time help depends on counters fetched through the presenter.
 */
package com.zaltebex.drawstory.views.activities;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.ab.ABTestManager;
import com.zaltebex.drawstory.model.analytics.AnalyticsManager;
import com.zaltebex.drawstory.model.drawings.DailyColors;
import com.zaltebex.drawstory.model.entities.FriendCache;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.model.entities.StoryTurn;
import com.zaltebex.drawstory.model.prefs.SharedPrefsManager;
import com.zaltebex.drawstory.presenters.implementations.CreateDrawingPresenter;
import com.zaltebex.drawstory.presenters.interfaces.ICreateDrawingPresenter;
import com.zaltebex.drawstory.tasks.DrawDataAsyncTask;
import com.zaltebex.drawstory.utils.DrawStoryUtils;
import com.zaltebex.drawstory.views.components.BorderedImageView;
import com.zaltebex.drawstory.views.components.BorderedToggleButton;
import com.zaltebex.drawstory.views.components.BorderedToggleButton.BorderedToggleButtonListener;
import com.zaltebex.drawstory.views.components.BouncyImageButton;
import com.zaltebex.drawstory.views.components.DrawStoryAlert;
import com.zaltebex.drawstory.views.components.PlayerTag;
import com.zaltebex.drawstory.views.components.TextInput;
import com.zaltebex.drawstory.views.drawing.DrawData;
import com.zaltebex.drawstory.views.drawing.DrawingCanvas;
import com.zaltebex.drawstory.views.fragments.ColorsFragment;
import com.zaltebex.drawstory.views.fragments.HelpBFragment;
import com.zaltebex.drawstory.views.fragments.ReportFragment;
import com.zaltebex.drawstory.views.interfaces.ICreateDrawingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Each listener interface brings a callback from a fragment, alert, player tag or async task back
 * into this activity, and the ICreateDrawingView methods are the presenter's side.
 */
public class CreateDrawingActivity extends DrawStoryActivity implements ICreateDrawingView,
   DrawStoryAlert.DrawStoryAlertListener,
   ColorsFragment.ColorsFragmentListener,
   PlayerTag.PlayerTagListener,
   HelpBFragment.HelpBFragmentListener,
   DrawDataAsyncTask.DrawDataAsyncTaskListener,
   ReportFragment.ReportFragmentListener {

   /**
    * These tags are used when showing alerts and in onDrawStoryAlertBooleanPositiveClick, which
    * picks the action by tag.
    */
   private static final String TRASH_DRAWING_ALERT = "trashDrawingAlert";
   private static final String READY_TO_SEND_ALERT = "readyToSendAlert";
   private static final String BAD_DRAW_DATA_ALERT = "badDrawDataAlert";
   private static final String REPORT_ALERT = "reportAlert";

   /**
    * Values read from Constants.DRAWING_MODE_KEY. A missing extra gives 0, which equals none of
    * them.
    */
   public static final int STORY_DRAWING_MODE = 1;
   public static final int CREATE_STATUS_MODE = 2;
   public static final int CREATE_AVATAR_MODE = 3;
   public static final int CREATE_AVATAR__VIA_FTUE_MODE = 4;

   /**
    * Each list is one group of mutually exclusive buttons: the matching toggle method highlights
    * one member and untoggles the rest. All three are filled in initDrawing.
    */
   private ArrayList<BorderedToggleButton> drawingToolButtons;
   private ArrayList<BorderedToggleButton> drawingBrushButtons;
   private ArrayList<BorderedToggleButton> drawingColorButtons;

   /**
    * Created with this activity as its view. Pass, status, avatar, report and counter requests go
    * through it, and the success and error methods below handle their results.
    */
   private ICreateDrawingPresenter presenter;

   /**
    * Set when the report confirmation alert is built and read when that alert is confirmed,
    * because the alert itself does not carry the reason.
    */
   private int reportReason;
   /**
    * Comes from the intent extras and stays 0 when there are none. It is used for passing,
    * reporting, sending the turn and analytics.
    */
   private long storyId;
   private int mode;
   private DrawingCanvas drawingCanvas;
   private TextInput textInput;
   /**
    * In story mode, initPhrase, initPreviousPlayer and handleSend all read it. It is assigned only
    * when the intent has extras.
    */
   private StoryTurn previousTurn;
   private BorderedToggleButton undoButton;
   private BorderedToggleButton drawButton;
   private BorderedToggleButton eraseButton;
   private BorderedToggleButton brush1;
   private BorderedToggleButton brush2;
   private BorderedToggleButton brush3;
   private BorderedToggleButton brush4;
   /**
    * The pencil colour that the draw tool restores after erasing. It is reset to slot 1's fill
    * each time the slots are refilled.
    */
   private int lastColor;
   /**
    * The slot whose fill is replaced when a colour is picked in the colours fragment.
    */
   private BorderedToggleButton lastSelectedColor;
   private BorderedToggleButton color1;
   private BorderedToggleButton color2;
   private BorderedToggleButton color3;
   private BorderedToggleButton color4;
   private BorderedToggleButton color5;
   private BorderedToggleButton reportButton;
   private ViewGroup colorsContainer;
   private ColorsFragment colorsFragment;
   /**
    * When true, back and home pass the pending story instead of only closing the screen.
    */
   private boolean isQuickTurn;

   /**
    * Swaps the five slots for the player's saved daily colours when daily colours are switched on
    * while this screen is open.
    */
   public BroadcastReceiver dailyColorsEnabledBroadcastReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         CreateDrawingActivity.this.showColorsForDailyColorsEnabled();
      }
   };

   /**
    * After a colour-pack purchase, refills and enables the slots with the palette for the player's
    * IAP tier.
    */
   public BroadcastReceiver colorPackPurchasedBroadcastReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         Player player = Player.currentPlayer();
         // With no current player, tier 0's palette is used.
         Integer[] colors = DrawStoryUtils.drawingColorsForIAPTier(player != null ? player.getIap() : 0);
         CreateDrawingActivity.this.showColors(true, colors);
      }
   };

   public CreateDrawingActivity() {
   }

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      this.setContentView(R.layout.activity_create_drawing);
      // Read first because nearly every init step below branches on the mode.
      this.mode = this.getIntent().getIntExtra(Constants.DRAWING_MODE_KEY, 0);

      // Only registers a listener. The canvas is sized after the first layout pass, once the
      // containers have real heights and positions.
      this.observerViewTree();
      // Must come before initPresenter and initPhrase, which read previousTurn in story mode.
      this.initStoryVars();
      this.initPresenter();
      this.initPhrase();
      this.initBackground();
      // initDrawing looks up reportButton, which initActionButtons then uses, so the order of
      // these two calls matters.
      this.initDrawing();
      this.initColors();
      this.initActionButtons();
      // Registered after initDrawing has built the colour slots that both receivers refill.
      this.registerForBroadcasts();
      this.checkFTUECount();
   }

   /**
    * In a quick turn, back passes the story, and the screen closes later in storyPassComplete.
    */
   public void onBackPressed() {
      if(this.isQuickTurn) {
         this.passTurn();
      } else {
         super.onBackPressed();
      }
   }

   /**
    * Matches the registration in onCreate so the local receivers do not outlive this screen.
    */
   protected void onDestroy() {
      super.onDestroy();
      this.unregisterForBroadcasts();
   }

   void registerForBroadcasts() {
      LocalBroadcastManager.getInstance(this).registerReceiver(this.dailyColorsEnabledBroadcastReceiver, new IntentFilter(Constants.DAILY_COLORS_ENABLED_BROADCAST));
      LocalBroadcastManager.getInstance(this).registerReceiver(this.colorPackPurchasedBroadcastReceiver, new IntentFilter(Constants.COLOR_PACK_PURCHASED_BROADCAST));
   }

   void unregisterForBroadcasts() {
      LocalBroadcastManager.getInstance(this).unregisterReceiver(this.dailyColorsEnabledBroadcastReceiver);
      LocalBroadcastManager.getInstance(this).unregisterReceiver(this.colorPackPurchasedBroadcastReceiver);
   }

   /**
    * Shows the busy indicator until storyPassComplete hides it and finishes the screen.
    */
   private void passTurn() {
      AnalyticsManager.getInstance().logEvent("Drawing_Quick_Turn_Passed");
      this.showBusy();
      this.presenter.passPendingStory(this.storyId);
   }

   /**
    * The activity finishes whether or not the pass succeeded; a passed story leaves the menu's feed.
    */
   public void storyPassComplete(boolean status) {
      this.hideBusy();
      if(status) {
         this.returnToMenu(this.storyId, Constants.STORY_PASSED);
      }
      this.finish();
   }

   /**
    * Registers a one-shot global layout listener. It removes itself after the first call, because
    * sizeDrawingCanvas sets new layout params, which trigger another layout pass and would
    * otherwise call it again.
    */
   protected void observerViewTree() {
      final View view = this.findViewById(android.R.id.content);
      ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
      if(viewTreeObserver.isAlive()) {
         viewTreeObserver.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            public void onGlobalLayout() {
               CreateDrawingActivity.this.sizeDrawingCanvas();
               view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
         });
      }

   }

   /**
    * With no extras, storyId stays 0, previousTurn stays null and isQuickTurn stays false. The
    * quick-turn flag is read under a literal key rather than a constant.
    */
   protected void initStoryVars() {
      Bundle extras = this.getIntent().getExtras();
      if(extras != null) {
         this.storyId = extras.getLong(Constants.STORY_ID_KEY);
         this.previousTurn = extras.getParcelable(Constants.STORY_TURN_KEY);
         this.isQuickTurn = extras.getBoolean("quick_turn");
      }

   }

   /**
    * Mode 1 shows the previous player. Modes 2 to 4 hide the avatar and player tag (GONE). The
    * player tag, unlike the avatar view, is assumed to be in the layout.
    */
   protected void initPresenter() {
      this.presenter = new CreateDrawingPresenter(this);
      if(this.mode == STORY_DRAWING_MODE) {
         this.initPreviousPlayer();
      } else {
         PlayerTag playerTag;
         if(this.mode == CREATE_STATUS_MODE) {
            BorderedImageView avatarImageView = (BorderedImageView)this.findViewById(R.id.avatar_image_view);
            if(avatarImageView != null) {
               avatarImageView.setVisibility(View.GONE);
            }

            playerTag = (PlayerTag)this.findViewById(R.id.player_tag);
            playerTag.setVisibility(View.GONE);
         } else if(this.mode == CREATE_AVATAR_MODE || this.mode == CREATE_AVATAR__VIA_FTUE_MODE) {
            BorderedImageView avatarImageView = (BorderedImageView)this.findViewById(R.id.avatar_image_view);
            if(avatarImageView != null) {
               avatarImageView.setVisibility(View.GONE);
            }

            playerTag = (PlayerTag)this.findViewById(R.id.player_tag);
            playerTag.setVisibility(View.GONE);
         }
      }

   }

   /**
    * Tiles the bottom-bar bitmap horizontally and tints it with SRC_IN. That mode keeps the
    * bitmap's alpha but replaces its colour with ds_pink, so the bar's shape stays and its colour
    * changes.
    */
   protected void initBackground() {
      Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.panel_bottom_bar);
      BitmapDrawable bd = new BitmapDrawable(bm);
      bd.setTileModeX(Shader.TileMode.REPEAT);
      bd.setColorFilter(this.getResources().getColor(R.color.ds_pink), PorterDuff.Mode.SRC_IN);
      ViewGroup bkg = (ViewGroup)this.findViewById(R.id.tool_bar_layout);
      if(bkg != null) {
         bkg.setBackground(bd);
      }

   }

   /**
    * The colours fragment is expected to be declared in the layout. Setting its listener routes
    * colorSelected, moreColorsSelected and getDailyColorsSelected back here.
    */
   private void initColors() {
      this.colorsContainer = (ViewGroup)this.findViewById(R.id.colors_frag_container);
      this.colorsFragment = (ColorsFragment)this.getSupportFragmentManager().findFragmentById(R.id.colors_fragment);
      this.colorsFragment.listener = this;
   }

   /**
    * Story mode shows the previous turn's phrase read-only, bordered in the previous player's IAP
    * colour, with black as the default. Status mode caps the length at STATUS_LIMIT. Avatar modes
    * hide the field.
    */
   protected void initPhrase() {
      this.textInput = (TextInput)this.findViewById(R.id.phrase_text_input);
      if(this.textInput != null) {
         if(this.mode == STORY_DRAWING_MODE) {
            int color = DrawStoryUtils.iapColorForPlayer(this.previousTurn.player(), R.color.ds_black);
            this.textInput.disable();
            this.textInput.getEditText().setSingleLine(false);
            this.textInput.updateBorderColor(color);
         } else if(this.mode == CREATE_STATUS_MODE) {
            this.setTextLimit(Constants.STATUS_LIMIT);
         } else if(this.mode == CREATE_AVATAR_MODE || this.mode == CREATE_AVATAR__VIA_FTUE_MODE) {
            this.textInput.setVisibility(View.GONE);
         }

         EditText phrase = this.textInput.getEditText();
         if(phrase != null) {
            // Every mode starts multi-line, and the status branch below switches it back to a
            // single line.
            phrase.setSingleLine(false);
            if(this.mode == STORY_DRAWING_MODE) {
               phrase.setText(this.previousTurn.getPhrase());
            } else if(this.mode == CREATE_STATUS_MODE) {
               phrase.setHint(this.getString(R.string.whats_going_on));
               this.textInput.getEditText().setSingleLine(true);
            }
         }
      }

   }

   /**
    * Replaces any existing filters with this single length filter, so typed or pasted text beyond
    * maxLength is cut off.
    */
   private void setTextLimit(int maxLength) {
      InputFilter filter = new LengthFilter(maxLength);
      this.textInput.getEditText().setFilters(new InputFilter[]{filter});
   }

   /**
    * If the previous turn has no player, the tag gets no player and no listener. The third
    * setPlayer argument says whether that player is already in the friend cache.
    */
   private void initPreviousPlayer() {
      if(this.previousTurn.player() != null) {
         PlayerTag playerTag = (PlayerTag)this.findViewById(R.id.player_tag);
         playerTag.listener = this;
         playerTag.setPlayer(this.previousTurn.player(), true, FriendCache.getInstance().playerIsInCache(this.previousTurn.player()));
         if(this.mode == CREATE_AVATAR_MODE) {
            this.logFirstTimeUserEvent("FT_Profile_Image_Edited", null);
         }
      }

   }

   /**
    * Opens the tagged player's profile after a 200 ms delay, posted on the thread that created the
    * Handler.
    */
   public void playerTagSelected(final PlayerTag tag) {
      Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
         public void run() {
            CreateDrawingActivity.this.startProfileActivity(tag.getPlayer());
         }
      }, 200L);
   }

   /**
    * Loads the user's current avatar drawing so it can be edited. It looks up the user id in
    * preferences and the player in the friend cache on disk, and does nothing if the player is not
    * found. The task runs on the shared thread pool, and its result arrives in
    * drawDataAsyncTaskOnComplete.
    */
   protected void renderCurrentUserAvatar() {
      long userId = (new SharedPrefsManager()).userID(DrawStoryApp.getInstance().getApplicationContext());
      Player p = FriendCache.getInstance().friendWithIdFromDisk(userId);
      if(p != null) {
         String url = p.getImage();
         int cache = Constants.LARGE_AVATAR_IMAGE;
         DrawDataAsyncTask cachedBmpTask = new DrawDataAsyncTask(url, cache, this);
         cachedBmpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
      }
   }

   /**
    * A null result leaves the canvas as it was. Otherwise the cached rendering is dropped before
    * invalidate so that the redraw uses the new data.
    */
   public void drawDataAsyncTaskOnComplete(DrawData drawData, String url, int bmpCache) {
      if(drawData != null) {
         this.drawingCanvas.setDrawData(drawData);
         this.drawingCanvas.invalidateCache();
         this.drawingCanvas.invalidate();
      }

   }

   /**
    * Makes the canvas container a square whose side is the smaller of its width and the height
    * left between it and the bottom toolbar after the tool row and two margins. Example: width
    * 1080, toolbar Y 1700, container Y 300, tools 150 and margin 16 give a tools height of 182 and
    * available height 1700 − 300 − 182 = 1218, so the side is 1080.
    */
   protected void sizeDrawingCanvas() {
      ViewGroup cont = (ViewGroup)this.findViewById(R.id.canvas_frame_layout);
      ViewGroup drawingTools = (ViewGroup)this.findViewById(R.id.buttons_container);
      int drawingToolsH = drawingTools.getHeight();
      float marginDP = this.getResources().getDimension(R.dimen.activity_vertical_margin);
      ViewGroup bottomToolbar = (ViewGroup)this.findViewById(R.id.tool_bar_layout);
      float toolsHeight = (float)drawingToolsH + 2.0F * marginDP;
      float availableWidth = (float)cont.getWidth();
      float availableHeight = bottomToolbar.getY() - cont.getY() - toolsHeight;
      float size = Math.min(availableWidth, availableHeight);
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Math.round(size), Math.round(size));
      // The square sits under the phrase and is centred.
      layoutParams.addRule(RelativeLayout.BELOW, R.id.phrase_container);
      layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
      int margin = Math.round(marginDP);
      layoutParams.setMargins(margin, margin, margin, margin);
      cont.setLayoutParams(layoutParams);
      // Only this avatar mode preloads the existing avatar. The first-time setup mode starts from
      // a blank canvas.
      if(this.mode == CREATE_AVATAR_MODE) {
         this.renderCurrentUserAvatar();
      }

   }

   protected void initDrawing() {
      this.drawingCanvas = (DrawingCanvas)this.findViewById(R.id.drawing_canvas);
      this.undoButton = (BorderedToggleButton)this.findViewById(R.id.undo_button);
      this.drawButton = (BorderedToggleButton)this.findViewById(R.id.draw_button);
      this.eraseButton = (BorderedToggleButton)this.findViewById(R.id.erase_button);
      this.reportButton = (BorderedToggleButton)this.findViewById(R.id.report_button);
      if(this.undoButton != null) {
         // Undo only steps the canvas back, and in avatar mode it also logs a first-time event.
         this.undoButton.listener = new BorderedToggleButtonListener() {
            public void buttonUp(BorderedToggleButton b) {
               CreateDrawingActivity.this.undoCanvas();
               if(CreateDrawingActivity.this.mode == CREATE_AVATAR_MODE) {
                  CreateDrawingActivity.this.logFirstTimeUserEvent("FT_Profile_Undo", null);
               }

            }
         };
      }

      if(this.drawButton != null) {
         this.drawButton.listener = new BorderedToggleButtonListener() {
            public void buttonUp(BorderedToggleButton b) {
               CreateDrawingActivity.this.toggleToolsButtons(CreateDrawingActivity.this.drawButton);
               // Reapplies lastColor because the eraser replaced the pencil on the canvas.
               CreateDrawingActivity.this.drawingCanvas.setPencil(CreateDrawingActivity.this.lastColor);
            }
         };
      }

      if(this.eraseButton != null) {
         this.eraseButton.listener = new BorderedToggleButtonListener() {
            public void buttonUp(BorderedToggleButton b) {
               CreateDrawingActivity.this.toggleToolsButtons(CreateDrawingActivity.this.eraseButton);
               CreateDrawingActivity.this.drawingCanvas.setEraser();
            }
         };
      }

      // Each brush button highlights itself and sets the matching brush size on the canvas.
      this.brush1 = (BorderedToggleButton)this.findViewById(R.id.brush_size_1_button);
      if(this.brush1 != null) {
         this.brush1.listener = new BorderedToggleButtonListener() {
            public void buttonUp(BorderedToggleButton b) {
               CreateDrawingActivity.this.toggleBrushButtons(CreateDrawingActivity.this.brush1);
               CreateDrawingActivity.this.drawingCanvas.setBrushOne();
            }
         };
      }

      this.brush2 = (BorderedToggleButton)this.findViewById(R.id.brush_size_2_button);
      if(this.brush2 != null) {
         this.brush2.listener = new BorderedToggleButtonListener() {
            public void buttonUp(BorderedToggleButton b) {
               CreateDrawingActivity.this.toggleBrushButtons(CreateDrawingActivity.this.brush2);
               CreateDrawingActivity.this.drawingCanvas.setBrushTwo();
            }
         };
      }

      this.brush3 = (BorderedToggleButton)this.findViewById(R.id.brush_size_3_button);
      if(this.brush3 != null) {
         this.brush3.listener = new BorderedToggleButtonListener() {
            public void buttonUp(BorderedToggleButton b) {
               CreateDrawingActivity.this.toggleBrushButtons(CreateDrawingActivity.this.brush3);
               CreateDrawingActivity.this.drawingCanvas.setBrushThree();
            }
         };
      }

      this.brush4 = (BorderedToggleButton)this.findViewById(R.id.brush_size_4_button);
      if(this.brush4 != null) {
         this.brush4.listener = new BorderedToggleButtonListener() {
            public void buttonUp(BorderedToggleButton b) {
               CreateDrawingActivity.this.toggleBrushButtons(CreateDrawingActivity.this.brush4);
               CreateDrawingActivity.this.drawingCanvas.setBrushFour();
            }
         };
      }

      this.color1 = (BorderedToggleButton)this.findViewById(R.id.black_color_button);
      this.color2 = (BorderedToggleButton)this.findViewById(R.id.red_color_button);
      this.color3 = (BorderedToggleButton)this.findViewById(R.id.yellow_color_button);
      this.color4 = (BorderedToggleButton)this.findViewById(R.id.blue_color_button);
      this.color5 = (BorderedToggleButton)this.findViewById(R.id.green_color_button);
      // The list orders fix the iteration order for the toggle methods, and for colours, which
      // slot receives which palette entry.
      this.drawingToolButtons = new ArrayList();
      this.drawingToolButtons.add(this.drawButton);
      this.drawingToolButtons.add(this.eraseButton);
      this.drawingBrushButtons = new ArrayList();
      this.drawingBrushButtons.add(this.brush1);
      this.drawingBrushButtons.add(this.brush2);
      this.drawingBrushButtons.add(this.brush3);
      this.drawingBrushButtons.add(this.brush4);
      this.drawingColorButtons = new ArrayList();
      this.drawingColorButtons.add(this.color1);
      this.drawingColorButtons.add(this.color2);
      this.drawingColorButtons.add(this.color3);
      this.drawingColorButtons.add(this.color4);
      this.drawingColorButtons.add(this.color5);
      Player player = Player.currentPlayer();
      Integer[] colors = DrawStoryUtils.drawingColorsForIAPTier(player != null ? player.getIap() : 0);
      this.showColors(true, colors);
      // Each slot's listener selects the button captured when the listener was made, not the
      // callback's argument.
      Iterator colorButtonIterator = this.drawingColorButtons.iterator();

      while(colorButtonIterator.hasNext()) {
         final BorderedToggleButton b = (BorderedToggleButton)colorButtonIterator.next();
         b.listener = new BorderedToggleButtonListener() {
            public void buttonUp(BorderedToggleButton b2) {
               CreateDrawingActivity.this.selectColorButton(b);
            }
         };
      }

      // Players with colours (IAP tier above 0 or daily colours enabled) toggle the palette
      // overlay. Others are sent to the store.
      ImageButton moreColorsButton = (ImageButton)this.findViewById(R.id.more_colors_button);
      if(moreColorsButton != null) {
         moreColorsButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
               if(CreateDrawingActivity.this.colorsAvailable()) {
                  if(CreateDrawingActivity.this.colorsFragment.isShown()) {
                     CreateDrawingActivity.this.hideColorsContainer();
                     CreateDrawingActivity.this.colorsFragment.hide();
                  } else {
                     CreateDrawingActivity.this.showColorsContainer();
                     CreateDrawingActivity.this.colorsFragment.show();
                  }
               } else {
                  CreateDrawingActivity.this.moreColorsSelected();
               }

            }
         });
      }

      // Starting state: draw tool, brush 1 and slot 1 selected. The pencil uses colors[0], which
      // showColors has just written into slot 1, so lastColor equals it.
      this.toggleToolsButtons(this.drawButton);
      this.toggleBrushButtons(this.brush1);
      this.toggleColorButtons(this.color1);
      this.drawingCanvas.setPencil(colors[0]);
      this.drawingCanvas.setBrushOne();
      this.lastColor = this.color1.getFillColor();
      this.lastSelectedColor = this.color1;
      // When the A/B manager reports onlyBlackEnabled, the slots stay enabled and visible only if
      // colours are available, and are otherwise hidden but keep their space. Enabled daily
      // colours then replace the palette.
      if(ABTestManager.getInstance().onlyBlackEnabled()) {
         this.showColors(this.colorsAvailable(), colors);
         if(Player.currentPlayer().getDailyColors().dailyColorsEnabled()) {
            this.showColorsForDailyColorsEnabled();
         }
      }

   }

   /**
    * True when the player's IAP tier is above 0 or daily colours are enabled. A
    * NullPointerException from a missing player or missing daily colours is caught and gives
    * false.
    */
   private boolean colorsAvailable() {
      boolean available = false;

      try {
         if(Player.currentPlayer().getIap() > 0 || Player.currentPlayer().getDailyColors().dailyColorsEnabled()) {
            available = true;
         }
      } catch (NullPointerException e) {
         ;
      }

      return available;
   }

   /**
    * Enables or disables the five colour slots and shows them (VISIBLE) or hides them while
    * keeping their space (INVISIBLE). Slot i takes colors[i], so the slot list order must match
    * the colour array order. Only the first min(5, colors.length) slots are refilled, and any
    * others keep their old fill.
    */
   private void showColors(boolean b, Integer[] colors) {
      this.color1.setEnabled(b);
      this.color2.setEnabled(b);
      this.color3.setEnabled(b);
      this.color4.setEnabled(b);
      this.color5.setEnabled(b);

      for(int i = 0; i < 5; ++i) {
         if(i < colors.length) {
            this.drawingColorButtons.get(i).updateFillColor(colors[i].intValue());
         }
      }

      this.color1.setVisibility(b?View.VISIBLE:View.INVISIBLE);
      this.color2.setVisibility(b?View.VISIBLE:View.INVISIBLE);
      this.color3.setVisibility(b?View.VISIBLE:View.INVISIBLE);
      this.color4.setVisibility(b?View.VISIBLE:View.INVISIBLE);
      this.color5.setVisibility(b?View.VISIBLE:View.INVISIBLE);
      this.lastColor = this.color1.getFillColor();
      this.lastSelectedColor = this.color1;
   }

   /**
    * Fills the slots from the player's five saved daily colours, which are stored as hex digits
    * that Color.parseColor needs prefixed with '#'. At least five saved entries are read.
    */
   private void showColorsForDailyColorsEnabled() {
      DailyColors playerDailyColors = Player.currentPlayer().getDailyColors();
      Integer[] dailyColors = new Integer[]{Integer.valueOf(Color.parseColor("#" + playerDailyColors.getSavedColors().get(0))), Integer.valueOf(Color.parseColor("#" + playerDailyColors.getSavedColors().get(1))), Integer.valueOf(Color.parseColor("#" + playerDailyColors.getSavedColors().get(2))), Integer.valueOf(Color.parseColor("#" + playerDailyColors.getSavedColors().get(3))), Integer.valueOf(Color.parseColor("#" + playerDailyColors.getSavedColors().get(4)))};
      this.showColors(true, dailyColors);
      Player player = Player.currentPlayer();
      Integer[] colors = DrawStoryUtils.drawingColorsForIAPTier(player != null ? player.getIap() : 0);
      // Slot 1 is then overwritten with the IAP tier's first colour, so saved entry 0 is replaced
      // and the pencil resets to the tier's base colour.
      this.color1.updateFillColor(colors[0].intValue());
      this.lastColor = this.color1.getFillColor();
      this.lastSelectedColor = this.color1;
   }

   /**
    * The other buttons are untoggled at once, and the selected one is highlighted in pink 100 ms
    * later on the main thread.
    */
   protected void toggleToolsButtons(final BorderedToggleButton selectedButton) {
      Iterator buttonIterator = this.drawingToolButtons.iterator();

      while(buttonIterator.hasNext()) {
         final BorderedToggleButton b = (BorderedToggleButton)buttonIterator.next();
         if(b == selectedButton) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
               public void run() {
                  b.toggle(CreateDrawingActivity.this.getResources().getColor(R.color.ds_pink));
               }
            }, 100L);
         } else {
            b.untoggle();
         }
      }

   }

   /**
    * Works like toggleToolsButtons for the four brush sizes.
    */
   protected void toggleBrushButtons(final BorderedToggleButton selectedButton) {
      Iterator buttonIterator = this.drawingBrushButtons.iterator();

      while(buttonIterator.hasNext()) {
         final BorderedToggleButton b = (BorderedToggleButton)buttonIterator.next();
         if(b == selectedButton) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
               public void run() {
                  b.toggle(CreateDrawingActivity.this.getResources().getColor(R.color.ds_pink));
               }
            }, 100L);
         } else {
            b.untoggle();
         }
      }

   }

   /**
    * Works like the other toggle methods, but the selected colour slot is highlighted in white
    * instead of pink.
    */
   protected void toggleColorButtons(final BorderedToggleButton selectedButton) {
      Iterator buttonIterator = this.drawingColorButtons.iterator();

      while(buttonIterator.hasNext()) {
         final BorderedToggleButton b = (BorderedToggleButton)buttonIterator.next();
         if(b == selectedButton) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
               public void run() {
                  b.toggle(CreateDrawingActivity.this.getResources().getColor(R.color.ds_white));
               }
            }, 100L);
         } else {
            b.untoggle();
         }
      }

   }

   protected void undoCanvas() {
      this.drawingCanvas.undo();
   }

   /**
    * Sets up home, trash, report and send. Home passes a quick turn or just closes the screen.
    * Trash asks for confirmation first. Report opens a bottom sheet whose choice arrives in
    * reportReason. Send goes through checkHandleSend.
    */
   protected void initActionButtons() {
      BouncyImageButton homeButton = (BouncyImageButton)this.findViewById(R.id.home_button);
      if(homeButton != null) {
         homeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
               if(CreateDrawingActivity.this.isQuickTurn) {
                  CreateDrawingActivity.this.passTurn();
               } else {
                  CreateDrawingActivity.this.finish();
               }

            }
         });
      }

      BorderedToggleButton trashButton = (BorderedToggleButton)this.findViewById(R.id.trash_button);
      if(trashButton != null) {
         trashButton.listener = new BorderedToggleButtonListener() {
            public void buttonUp(BorderedToggleButton b) {
               String title = CreateDrawingActivity.this.getString(R.string.trash_drawing);
               String message = CreateDrawingActivity.this.getString(R.string.are_you_sure_you_want_to_trash_your_current_drawing);
               // The canvas is cleared only when this alert is confirmed in
               // onDrawStoryAlertBooleanPositiveClick.
               DrawStoryAlert alert = DrawStoryAlert.newInstance(title, message, DrawStoryAlert.TWO_BUTTON_MODE, null);
               alert.setListener(CreateDrawingActivity.this);
               alert.show(CreateDrawingActivity.this.getFragmentManager(), TRASH_DRAWING_ALERT);
               if(CreateDrawingActivity.this.mode == CREATE_AVATAR_MODE) {
                  CreateDrawingActivity.this.logFirstTimeUserEvent("FT_Profile_Trash", null);
               }

            }
         };
      }

      // Only story mode makes the report button visible and gives it a listener.
      if(this.mode == STORY_DRAWING_MODE) {
         this.reportButton.setVisibility(View.VISIBLE);
         this.reportButton.listener = new BorderedToggleButtonListener() {
            public void buttonUp(BorderedToggleButton b) {
               ReportFragment bottomSheetDialogFragment = ReportFragment.newInstance(ReportFragment.REPORT_STORY_MODE);
               bottomSheetDialogFragment.show(CreateDrawingActivity.this.getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
            }
         };
      }

      BouncyImageButton sendButton = (BouncyImageButton)this.findViewById(R.id.send_button);
      if(sendButton != null) {
         sendButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
               CreateDrawingActivity.this.checkHandleSend();
            }
         });
      }

      // Both avatar modes show a tick icon in place of the send icon.
      if(this.mode == CREATE_AVATAR_MODE || this.mode == CREATE_AVATAR__VIA_FTUE_MODE) {
         sendButton.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_tick));
      }

   }

   /**
    * Hides the keyboard and fades the overlay to full opacity over 100 ms. The overlay is set
    * VISIBLE when the fade starts so the fade can be seen. Tapping the overlay itself closes both
    * the overlay and the fragment.
    */
   private void showColorsContainer() {
      String screen = "show_colors_pallette";
      FlurryAgent.logEvent(screen);
      this.hideSoftkeyboard(this.textInput);
      this.colorsContainer.animate().alpha(1.0F).setDuration(100L).setListener(new AnimatorListener() {
         public void onAnimationStart(Animator animation) {
            CreateDrawingActivity.this.colorsContainer.setVisibility(View.VISIBLE);
         }

         public void onAnimationEnd(Animator animation) {
         }

         public void onAnimationCancel(Animator animation) {
         }

         public void onAnimationRepeat(Animator animation) {
         }
      });
      this.colorsContainer.setOnClickListener(new OnClickListener() {
         public void onClick(View v) {
            CreateDrawingActivity.this.hideColorsContainer();
            CreateDrawingActivity.this.colorsFragment.hide();
         }
      });
   }

   /**
    * Fades the overlay out over 100 ms and sets it GONE when the fade ends or is cancelled, so the
    * hidden overlay no longer takes space or touches. The fragment is hidden separately by
    * callers.
    */
   private void hideColorsContainer() {
      this.colorsContainer.animate().alpha(0.0F).setDuration(100L).setListener(new AnimatorListener() {
         public void onAnimationStart(Animator animation) {
         }

         public void onAnimationEnd(Animator animation) {
            CreateDrawingActivity.this.colorsContainer.setVisibility(View.GONE);
         }

         public void onAnimationCancel(Animator animation) {
            CreateDrawingActivity.this.colorsContainer.setVisibility(View.GONE);
         }

         public void onAnimationRepeat(Animator animation) {
         }
      });
   }

   /**
    * A palette pick recolours the last selected slot rather than adding a sixth colour. Example:
    * with slot 3 selected, picking blue makes slot 3 blue, sets the pencil to blue and highlights
    * the draw tool.
    */
   public void colorSelected(int color) {
      this.hideColorsContainer();
      if(this.lastSelectedColor != null) {
         this.lastSelectedColor.updateFillColor(color);
         this.selectColorButton(this.lastSelectedColor);
      }

   }

   /**
    * Also switches back to the draw tool, so choosing a colour while the eraser is on resumes
    * drawing in that colour.
    */
   private void selectColorButton(BorderedToggleButton b) {
      this.toggleColorButtons(b);
      this.drawingCanvas.setColorInt(b.getFillColor());
      this.lastColor = b.getFillColor();
      this.drawingCanvas.setPencil(this.lastColor);
      this.lastSelectedColor = b;
      this.toggleToolsButtons(this.drawButton);
   }

   /**
    * Opens the store after 200 ms.
    */
   public void moreColorsSelected() {
      Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
         public void run() {
            Intent bankIntent = new Intent(CreateDrawingActivity.this, StoreActivity.class);
            CreateDrawingActivity.this.startActivity(bankIntent);
         }
      }, 200L);
   }

   /**
    * Like moreColorsSelected, this opens the store after 200 ms.
    */
   public void getDailyColorsSelected() {
      Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
         public void run() {
            Intent bankIntent = new Intent(CreateDrawingActivity.this, StoreActivity.class);
            CreateDrawingActivity.this.startActivity(bankIntent);
         }
      }, 200L);
   }

   /**
    * Checks in order: an empty drawing gets the not-drawn toast; status mode with empty text gets
    * the not-written toast; story mode sends at once; other modes ask for confirmation, and
    * confirming that alert calls handleSend.
    */
   private void checkHandleSend() {
      String status = this.textInput.getEditText().getText().toString();
      if(this.drawingCanvas.getDrawData().getActions().size() <= 0) {
         this.toast(this.getString(R.string.not_drawn));
      } else if(status.length() > 0 || this.mode != CREATE_STATUS_MODE) {
         if(this.mode == STORY_DRAWING_MODE) {
            this.handleSend();
         } else {
            String title = this.getString(R.string.are_you_sure);
            String message = null;
            DrawStoryAlert alert = DrawStoryAlert.newInstance(title, message, DrawStoryAlert.TWO_BUTTON_MODE, null);
            alert.setListener(this);
            alert.show(this.getFragmentManager(), READY_TO_SEND_ALERT);
         }
      } else {
         this.toast(this.getString(R.string.not_written));
      }

   }

   /**
    * Each mode serializes the canvas, validates the bytes and Base64-encodes them. Story mode
    * passes the turn to ChooseRecipientActivity without finishing this screen. Status and avatar
    * modes show the busy indicator and go through the presenter, whose replies hide it. Invalid
    * data shows the error alert instead.
    */
   private void handleSend() {
      String base64Img;
      byte[] imgByteArray;
      if(this.mode == STORY_DRAWING_MODE) {
         imgByteArray = this.drawingCanvas.getDrawData().serialize();
         base64Img = this.bytesToBase64EncodedString(imgByteArray);
         if(this.drawDataIsValid(imgByteArray)) {
            HashMap amplitudeParams = new HashMap();
            amplitudeParams.put("type", "drawing");
            AnalyticsManager.getInstance().logEvent("Start_story_turn", amplitudeParams);
            Intent intent = new Intent(this, ChooseRecipientActivity.class);
            intent.putExtra(Constants.STORY_ID_KEY, this.storyId);
            // The turn id sent on is the previous turn's sequence number.
            intent.putExtra(Constants.TURN_ID_KEY, this.previousTurn.getSequenceNumber());
            intent.putExtra(Constants.DRAWING_KEY, base64Img);
            intent.putExtra(Constants.PREVIOUS_PLAYER_ID_KEY, this.previousTurn.getPlayerId());
            intent.putExtra(Constants.ACTION_ID_KEY, "DRAWING_TURN_ACTION");
            this.startActivity(intent);
            this.logFirstTimeUserEvent("FT_Joined_Story", null);
            if(this.isQuickTurn) {
               AnalyticsManager.getInstance().logEvent("Drawing_Quick_Turn_Sent");
            }
         } else {
            this.showInvalidDrawDataAlert();
         }
      } else if(this.mode == CREATE_STATUS_MODE) {
         String status = this.textInput.getEditText().getText().toString();
         imgByteArray = this.drawingCanvas.getDrawData().serialize();
         base64Img = this.bytesToBase64EncodedString(imgByteArray);
         if(this.drawDataIsValid(imgByteArray)) {
            this.showBusy();
            this.presenter.sendStatusUpdate(status, base64Img);
         } else {
            this.showInvalidDrawDataAlert();
         }

         // Logged once the status branch has run, after either outcome of the validity check.
         AnalyticsManager.getInstance().logEvent("Post_status");
      } else if(this.mode == CREATE_AVATAR_MODE || this.mode == CREATE_AVATAR__VIA_FTUE_MODE) {
         imgByteArray = this.drawingCanvas.getDrawData().serialize();
         base64Img = this.bytesToBase64EncodedString(imgByteArray);
         if(this.drawDataIsValid(imgByteArray)) {
            this.showBusy();
            long userId = (new SharedPrefsManager()).userID(this.getApplicationContext());
            this.presenter.updateProfileImage(userId, base64Img);
            AnalyticsManager.getInstance().logEvent("Change_profile_picture");
         } else {
            this.showInvalidDrawDataAlert();
         }
      }

   }

   /**
    * Decodes the bytes into a fresh DrawData and asks it whether it is valid, so the check covers
    * the data exactly as a receiver decoding the same bytes would get it.
    */
   private boolean drawDataIsValid(byte[] data) {
      DrawData testData = new DrawData();
      testData.deserialize(data);
      return testData.isValid();
   }

   /**
    * Base64.DEFAULT wraps the output with line breaks every 76 characters, so receivers must
    * accept embedded newlines.
    */
   private String bytesToBase64EncodedString(byte[] imgByteArray) {
      return Base64.encodeToString(imgByteArray, Base64.DEFAULT);
   }

   /**
    * In story mode, confirming this alert returns to the menu with the story marked as passed.
    */
   private void showInvalidDrawDataAlert() {
      String title = this.getString(R.string.drawing_error_title);
      String message = this.getString(R.string.drawing_error_message);
      DrawStoryAlert alert = DrawStoryAlert.newInstance(title, message, DrawStoryAlert.ONE_BUTTON_MODE, null);
      alert.setListener(this);
      alert.show(this.getFragmentManager(), BAD_DRAW_DATA_ALERT);
   }

   public void statusUpdateSuccess() {
      this.hideBusy();
      // Callers tell a posted status and a changed avatar (below) apart by these result codes.
      this.setResult(Constants.CREATE_STATUS_RESULT_CODE);
      this.finish();
   }

   /**
    * The screen stays open, so the drawing can be sent again.
    */
   public void statusUpdateError() {
      this.hideBusy();
      String errorMessage = this.getResources().getString(R.string.something_went_wrong);
      this.handleAPIError(errorMessage);
   }

   /**
    * In the first-time setup mode, success bumps the profile-picture counter and opens the menu
    * instead of returning a result code.
    */
   public void setAvatarSuccess() {
      this.hideBusy();
      if(this.mode == CREATE_AVATAR__VIA_FTUE_MODE) {
         this.presenter.incCounter(Constants.FTUE_PROFILE_PIC);
         this.startMenuActivity();
      } else {
         this.setResult(Constants.UPDATE_AVATAR_RESULT_CODE);
         this.finish();
      }

   }

   public void setAvatarError() {
      this.hideBusy();
      String errorMessage = this.getResources().getString(R.string.something_went_wrong);
      this.handleAPIError(errorMessage);
   }

   /**
    * Logs the reason and story id as decimal strings. After 300 ms it stores the reason, dismisses
    * the sheet and shows a confirmation alert through a transaction that commits even after the
    * state has been saved.
    */
   public void reportReason(final ReportFragment fragment, final int reason) {
      HashMap params = new HashMap();
      params.put("reason", String.format("%d", new Object[]{Integer.valueOf(reason)}));
      params.put("id", String.format("%d", new Object[]{Long.valueOf(this.storyId)}));
      AnalyticsManager.getInstance().logEvent("report_drawing", params);
      Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
         public void run() {
            // A screen rotated meanwhile is gone, and the new one shows the sheet again. One sent
            // to the background shows the alert on its return.
            if(CreateDrawingActivity.this.getSupportFragmentManager().isDestroyed()) {
               return;
            }
            CreateDrawingActivity.this.reportReason = reason;
            fragment.dismissAllowingStateLoss();
            String title = CreateDrawingActivity.this.getString(R.string.report_dialog_title);
            String message = CreateDrawingActivity.this.getString(R.string.story_report_dialog_message);
            DrawStoryAlert alert = DrawStoryAlert.newInstance(title, message, DrawStoryAlert.TWO_BUTTON_MODE, null);
            alert.setListener(CreateDrawingActivity.this);
            CreateDrawingActivity.this.getFragmentManager().beginTransaction().add(alert, REPORT_ALERT).commitAllowingStateLoss();
         }
      }, 300L);
   }

   /**
    * Sends a local broadcast carrying the story id, then thanks the user and closes the screen.
    */
   public void entityReportSuccessful() {
      Context applicationContext = DrawStoryApp.getInstance().getApplicationContext();
      Intent intent = new Intent(Constants.PENDING_STORY_REPORTED_BROADCAST);
      intent.putExtra(Constants.STORY_ID_KEY, this.storyId);
      LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent);
      this.hideBusy();
      this.toast(this.getString(R.string.report_thank_you));
      this.finish();
   }

   /**
    * The screen stays open after a failed report.
    */
   public void entityReportError() {
      this.hideBusy();
      this.toast(this.getString(R.string.something_went_wrong));
   }

   /**
    * Picks the action by the dialog's tag. Most branches dismiss after 200 ms. Trash clears the
    * canvas at once and dismisses later. Send dismisses, then calls handleSend. Report dismisses
    * at once and sends the stored reason through the presenter with the busy indicator shown.
    */
   public void onDrawStoryAlertBooleanPositiveClick(final DialogFragment dialog) {
      // The bad-data alert returns to the menu only in story mode.
      if(dialog.getTag().equals(BAD_DRAW_DATA_ALERT) && this.mode == STORY_DRAWING_MODE) {
         Handler handler = new Handler();
         handler.postDelayed(new Runnable() {
            public void run() {
               dialog.dismiss();
               CreateDrawingActivity.this.returnToMenu(CreateDrawingActivity.this.storyId, Constants.STORY_PASSED);
            }
         }, 200L);
      } else if(dialog.getTag().equals(TRASH_DRAWING_ALERT)) {
         this.drawingCanvas.startNew();
         Handler handle = new Handler();
         handle.postDelayed(new Runnable() {
            public void run() {
               dialog.dismiss();
            }
         }, 200L);
      } else if(dialog.getTag().equals(READY_TO_SEND_ALERT)) {
         Handler handler2 = new Handler();
         handler2.postDelayed(new Runnable() {
            public void run() {
               dialog.dismiss();
               CreateDrawingActivity.this.handleSend();
            }
         }, 200L);
      } else if(dialog.getTag().equals(REPORT_ALERT)) {
         dialog.dismiss();
         this.showBusy();
         this.presenter.report(this.storyId, this.reportReason);
      }

   }

   /**
    * Every tag's cancel just dismisses its dialog after 200 ms.
    */
   public void onDrawStoryAlertBooleanNegativeClick(DialogFragment dialog) {
      this.hideDialogOnDelay(dialog);
   }

   private void hideDialogOnDelay(final DialogFragment dialog) {
      Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
         public void run() {
            dialog.dismiss();
         }
      }, 200L);
   }

   /**
    * The first-time avatar mode shows its help at once. Story mode asks the server for the
    * first-drawing counter only while the local stored count is 0, and the reply arrives in
    * getCounterSuccess.
    */
   private void checkFTUECount() {
      if(this.mode == CREATE_AVATAR__VIA_FTUE_MODE) {
         this.showHelp(R.id.create_profile_image_help);
      } else if(this.mode == STORY_DRAWING_MODE) {
         Context ctx = DrawStoryApp.getInstance().getApplicationContext();
         int count = (new SharedPrefsManager()).storedInt(ctx, Constants.FTUE_FIRST_DRAWING);
         if(count == 0) {
            this.presenter.getCounter(Constants.FTUE_FIRST_DRAWING);
         }
      }

   }

   /**
    * Like the first-drawing check, the server is asked only while the local report count is 0.
    */
   private void checkReportFTUECount() {
      Context ctx = DrawStoryApp.getInstance().getApplicationContext();
      int count = (new SharedPrefsManager()).storedInt(ctx, Constants.FTUE_REPORT);
      if(count == 0) {
         this.presenter.getCounter(Constants.FTUE_REPORT);
      }

   }

   /**
    * The two counters are chained. A first-drawing value of 0 shows that help and increments the
    * counter. A non-zero value moves on to the report counter, whose help shows only at 0. So on a
    * first visit the drawing help appears, and on a later visit the report help appears.
    */
   public void getCounterSuccess(String counterName, int value) {
      if(counterName.equals(Constants.FTUE_FIRST_DRAWING)) {
         if(value == 0) {
            this.showHelp(R.id.first_drawing_help);
            this.presenter.incCounter(counterName);
         } else {
            this.checkReportFTUECount();
         }
      } else if(counterName.equals(Constants.FTUE_REPORT) && value == 0) {
         this.showHelp(R.id.ftue_report);
         this.presenter.incCounter(counterName);
      }

   }

   /**
    * A failed fetch only means no help is shown.
    */
   public void getCounterError(String counterName) {
   }

   /**
    * The increment result is not used.
    */
   public void incCounterSuccess(String counterName, int value) {
   }

   public void incCounterError(String counterName) {
   }

   /**
    * Hides any busy indicator first. The help fragment is added only when the fragment manager
    * exists and activityIsSafe allows it. An IllegalStateException from the commit is printed, and
    * the help is skipped.
    */
   private void showHelp(int infoViewId) {
      this.hideBusy();
      HelpBFragment helpFragment = HelpBFragment.newInstance(infoViewId);
      helpFragment.listener = this;
      FragmentManager fragmentManager = this.getFragmentManager();
      if(fragmentManager != null && this.activityIsSafe()) {
         try {
            fragmentManager.beginTransaction().add(helpFragment, "HelpB").commitAllowingStateLoss();
         } catch (IllegalStateException e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * Called by the help fragment when the user closes it.
    */
   public void closeHelpBFragment(HelpBFragment helpFragment) {
      helpFragment.dismiss();
   }
}
