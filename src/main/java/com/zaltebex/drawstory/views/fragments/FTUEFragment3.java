/*
 * Runs the first-run screen where a new player picks a name, then moves on to avatar drawing. A
 * text watcher enables the send button once the name has more than two characters. The keyboard's
 * Done action and the send tap both run the profanity filter and then send the name through the
 * presenter, using the user ID from shared preferences. The send tap also increments the FTUE
 * counter, and only a successful increment opens CreateDrawingActivity in avatar mode.
 * onCreateView builds the presenter first, because both listeners call it.
 */
package com.zaltebex.drawstory.views.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.prefs.SharedPrefsManager;
import com.zaltebex.drawstory.presenters.implementations.FTUEPresenter;
import com.zaltebex.drawstory.presenters.interfaces.IFTUEPresenter;
import com.zaltebex.drawstory.utils.SimpleProfanityFilter;
import com.zaltebex.drawstory.views.activities.CreateDrawingActivity;
import com.zaltebex.drawstory.views.components.BouncyImageButton;
import com.zaltebex.drawstory.views.components.TextInput;
import com.zaltebex.drawstory.views.interfaces.ICounterView;
import com.zaltebex.drawstory.views.interfaces.IFTUEView;

/**
 * Implements both view interfaces so that one presenter can report name updates and counter
 * results back to this fragment.
 */
public class FTUEFragment3 extends DrawStoryFragment implements IFTUEView, ICounterView {

    /**
     * Created disabled in initSendButton, then toggled by the text watcher and by setNameSuccess.
     */
    private BouncyImageButton sendButton;
    /**
     * Set in initNameTextInput and read by both the Done handler and the send tap, which only run
     * after onCreateView has returned.
     */
    private SimpleProfanityFilter simpleProfanityFilter;

    private IFTUEPresenter presenter;

    public static FTUEFragment3 newInstance() {
        return new FTUEFragment3();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ftue3, container, false);

        initPresenter();
        // The send button is looked up before the text watcher is attached, so the watcher's
        // sendButton reference is never null when text changes.
        initSendButton(view);
        initNameTextInput(view);

        return view;
    }

    private void initPresenter() {
        presenter = new FTUEPresenter(this);
    }

    private void initNameTextInput(View view) {

        simpleProfanityFilter =
                new SimpleProfanityFilter(getActivity().getApplicationContext());

        final TextInput nameTextInput = (TextInput) view.findViewById(R.id.name_text_input);
        // The new array replaces the field's existing filters, and input longer than
        // Constants.NAME_LIMIT is cut off as it is typed.
        nameTextInput.getEditText().setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(Constants.NAME_LIMIT)
        });
        nameTextInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: "Al" (length 2) keeps the button disabled, while "Ali" (length 3)
                // enables it.
                if (s.length() > 2) {
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                }
            }
        });
        nameTextInput.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only Done is handled here; returning false for any other action leaves it to the
                // default editor handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String name = v.getText().toString();
                    if (name.length() > 2) {

                        // A profane name stops at the alert: nothing is sent and the keyboard
                        // stays open.
                        if (!(simpleProfanityFilter.textIsProfane(name))) {
                            SharedPrefsManager sharedPrefsManager = new SharedPrefsManager();
                            long playerId = sharedPrefsManager.userID(getActivity());
                            presenter.editPlayerName(playerId, name);

                            // Logged only when the name passes both the length check and the
                            // profanity check.
                            logFirstTimeUserEvent("FT_Enter_Name", null);

                            hideSoftkeyboard(v);

                        } else {
                            showProfanityAlert();
                        }
                    }

                    // Done is consumed even when the name is too short, so nothing else acts on
                    // it.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void setNameSuccess() {
        sendButton.setEnabled(true);
    }

    @Override
    public void setNameFailed() {
        // getActivity is null once the fragment is detached, so no toast is shown then.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), "Update name error", Toast.LENGTH_SHORT).show();
        }
    }

    private void initSendButton(View view) {
        sendButton = (BouncyImageButton) view.findViewById(R.id.done_button);
        sendButton.setEnabled(false);
        final TextInput nameTextInput = (TextInput) view.findViewById(R.id.name_text_input);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The counter increment below runs whenever the text is not profane, whether or
                // not a name was long enough to send.
                if (!(simpleProfanityFilter.textIsProfane(nameTextInput.getEditText().getText().toString()))) {
                    // The typed name is sent as the Done action sends it, so a tap keeps it too
                    String name = nameTextInput.getEditText().getText().toString();
                    if (name.length() > 2) {
                        presenter.editPlayerName(new SharedPrefsManager().userID(getActivity()), name);
                    }
                    // Passing this fragment as the ICounterView sends the result to
                    // incCounterSuccess or incCounterError.
                    presenter.incCounter(Constants.FTUE, FTUEFragment3.this);
                } else {
                    showProfanityAlert();
                }
            }
        });
    }

    // CounterView Delegates

    @Override
    public void getCounterSuccess(String counter, int value) {
        // no-op
    }

    @Override
    public void getCounterError(String counter) {
        // no-op
    }

    @Override
    public void incCounterSuccess(String counter, int value) {
        hideBusy();

        // The next screen opens only after the server-side counter increment succeeds.
        launchCreateAvatarSuccess();
    }

    @Override
    public void incCounterError(String counter) {
        hideBusy();
        if (getActivity() != null) {
            Toast.makeText(getActivity(), "* Error *", Toast.LENGTH_SHORT).show();
        }
    }

    private void launchCreateAvatarSuccess() {
        if (getActivity() != null) {

            Intent data = new Intent(getActivity(), CreateDrawingActivity.class);
            // This mode extra tells CreateDrawingActivity to start avatar creation as part of the
            // first-run flow.
            data.putExtra(Constants.DRAWING_MODE_KEY, CreateDrawingActivity.CREATE_AVATAR__VIA_FTUE_MODE);
            startActivity(data);
        }
    }

    public void hideSoftkeyboard(View v) {
        if (getActivity() != null) {
            InputMethodManager inputMethodMgr =
                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the window token of the view that received Done; flag 0 hides the keyboard
            // without extra conditions.
            inputMethodMgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
