/*
 * Lets the player type the opening phrase of a new story and, on the keyboard's Done action,
 * passes it to ChooseRecipientActivity unless the profanity filter flags it, in which case an
 * alert is shown instead. onCreate builds the presenter, then wires the back button and the text
 * input, and logs a first-time event. The Done listener relies on simpleProfanityFilter, which
 * configTextInput creates before it attaches that listener.
 */
package com.zaltebex.drawstory.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.presenters.implementations.StartStoryPresenter;
import com.zaltebex.drawstory.presenters.interfaces.IStartStoryPresenter;
import com.zaltebex.drawstory.utils.SimpleProfanityFilter;
import com.zaltebex.drawstory.views.components.BouncyImageButton;
import com.zaltebex.drawstory.views.components.TextInput;
import com.zaltebex.drawstory.views.interfaces.IStartStoryView;

public class StartStoryActivity extends DrawStoryActivity
    implements IStartStoryView {

  private TextInput textInput;
  private IStartStoryPresenter presenter;
  private SimpleProfanityFilter simpleProfanityFilter;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_start_story);
    initPresenter();
    configBackButton();
    configTextInput();
    logFirstTimeUserEvent("FT_Started_Story", null);
  }

  private void initPresenter() {
    this.presenter = new StartStoryPresenter(this);
  }

  private void configTextInput() {
    // Built before the editor listener is attached, so the filter already exists by the time any
    // Done action reaches it.
    simpleProfanityFilter = new SimpleProfanityFilter(getApplicationContext());

    textInput = (TextInput) findViewById(R.id.text_input);
    if (textInput != null) {

      final int maxLength = Constants.STORY_PHRASE_LIMIT;
      // LengthFilter cuts typed or pasted text at STORY_PHRASE_LIMIT characters, so the phrase put
      // in the intent never exceeds that limit.
      textInput.getEditText()
          .setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
      textInput.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
          boolean handled = false;
          if (actionId == EditorInfo.IME_ACTION_DONE) {
            String text = v.getText().toString();
            // Empty text leaves handled false, so the editor's default Done handling still runs;
            // any non-empty text consumes the action whether it was sent on or refused as profane.
            if (text.length() > 0) {
              if (!simpleProfanityFilter.textIsProfane(text)) {
                Intent intent = new Intent(StartStoryActivity.this, ChooseRecipientActivity.class);
                intent.putExtra(Constants.PHRASE_KEY, text);
                intent.putExtra(Constants.ACTION_ID_KEY,
                    "START_STORY_ACTION");
                startActivity(intent);
              } else {
                showProfanityAlert();
              }
              handled = true;
            }
          }
          return handled;
        }
      });
    }
  }

  @Override public void configBackButton() {
    BouncyImageButton button = (BouncyImageButton) findViewById(R.id.home_button);
    if (button != null) {
      button.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // The Handler is created in the click callback on the main thread, so hiding the
          // keyboard and finishing run there 200 ms after the tap.
          Handler h = new Handler();
          h.postDelayed(new Runnable() {
            @Override public void run() {
              hideSoftkeyboard(textInput);
              finish();
            }
          }, 200);
        }
      });
    }
  }
}
