/*
 * First-time-use dialog where the player can type a name and link a Facebook account before
 * finishing. onCreateView builds the presenters, wires the send button, the name field and the
 * Facebook button, and configures a spring; onStart then posts a delayed spring that grows the
 * popup to full size. Facebook login results arrive only if the host activity forwards
 * onActivityResult to handleActivityResult. A successful login fetches the user id with a Graph
 * "me" request and passes it to the settings presenter, which answers through facebookLinkSuccess,
 * facebookLinkAlreadyExists or facebookLinkFailed. Both the send button and facebookLinkSuccess
 * finish the flow through ftueComplete.
 */
package com.zaltebex.drawstory.views.fragments;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.model.prefs.SharedPrefsManager;
import com.zaltebex.drawstory.presenters.implementations.FTUEPresenter;
import com.zaltebex.drawstory.presenters.implementations.SettingsPresenter;
import com.zaltebex.drawstory.presenters.interfaces.IFTUEPresenter;
import com.zaltebex.drawstory.presenters.interfaces.ISettingsPresenter;
import com.zaltebex.drawstory.views.activities.DrawStoryActivity;
import com.zaltebex.drawstory.views.components.BouncyImageButton;
import com.zaltebex.drawstory.views.components.BouncyLabelButton;
import com.zaltebex.drawstory.views.components.DrawStoryAlert;
import com.zaltebex.drawstory.views.components.TextInput;
import com.zaltebex.drawstory.views.interfaces.IFTUEView;
import com.zaltebex.drawstory.views.interfaces.ISettingsView;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class HelpAFragment extends DialogFragment implements DrawStoryAlert.DrawStoryAlertListener, IFTUEView, ISettingsView {

    /**
     * Spring tension and damping used by configSpring for the popup's open animation.
     */
    private static double ICON_TENSION = 800;
    private static double ICON_DAMPER = 20;

    public interface HelpAFragmentListener {
        void ftueComplete();
    }

    /**
     * Set by the host; ftueComplete is only called when this is non-null.
     */
    public HelpAFragmentListener listener;
    private BouncyImageButton sendButton;
    private Spring spring;
    private SpringSystem springSystem;
    private CallbackManager mCallbackManager;
    /**
     * Token from the last successful login, reused when the player agrees to force the
     * association.
     */
    private AccessToken accessToken;
    private List<String> permissions;
    private BouncyLabelButton facebookButton;
    private ViewGroup popupContainer;
    /**
     * These flags keep the send button enabled after the name field is emptied; nameLinked is set
     * by setNameSuccess.
     */
    private boolean nameLinked;
    private boolean facebookLinked;
    private IFTUEPresenter presenter;
    private ISettingsPresenter settingsPresenter;

    public HelpAFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DSDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // ADJUST_PAN moves the window instead of resizing it when the soft keyboard opens.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        View rootView = inflater.inflate(R.layout.fragment_help_a, container, false);

        popupContainer = (ViewGroup) rootView.findViewById(R.id.popup_container);

        // The presenters are created before the listeners that call them. initSendButton runs
        // before initNameTextInput because the text watcher enables sendButton, which must already
        // be assigned.
        initPresenter();
        initSendButton(rootView);
        initNameTextInput(rootView);
        initFacebookButton(rootView);

        // Must run before onStart, whose delayed scale call uses spring.
        configSpring();

        return rootView;
    }

    /**
     * Handles the result of activities created from this fragment.  To be specific
     * onActivityResult from the parent activity should call this function so that the facebook
     * callback manager can listen to the result and respond accordingly.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // mCallbackManager is created in initFacebookSDK during onCreateView, so results forwarded
        // before the view exists would find it null.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void initPresenter() {
        presenter = new FTUEPresenter(this);
        // The settings' presenter sends the Facebook association and hands back its answer
        settingsPresenter = new SettingsPresenter(this);
    }

    @Override
    public void setNameSuccess() {
        // Recorded so that clearing the name field later does not disable the send button.
        nameLinked = true;
    }

    @Override
    public void setNameFailed() {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), "Update name error", Toast.LENGTH_SHORT).show();
        }
    }

    // configure the spring system
    private void configSpring() {
        springSystem = SpringSystem.create();
        SpringConfig config = new SpringConfig(ICON_TENSION, ICON_DAMPER);
        spring = springSystem.createSpring().setSpringConfig(config);
    }


    @Override
    public void onStart() {
        super.onStart();

        Handler mainHandler = new Handler();

        Runnable openHelpPanel = new Runnable() {
            public void run() {
                scale(1.0f);
            }
        };

        // The open animation starts 300 ms after onStart, on a Handler created on the thread that
        // runs onStart.
        mainHandler.postDelayed(openHelpPanel, 300);
    }

    // animated open
    protected void scale(float value) {
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float val = (float) spring.getCurrentValue();
                // Maps the spring value to a scale: 0 gives 0.5 and 1 gives 1.0, so the popup
                // grows from half size. Overshoot above 1 briefly makes it larger than full size.
                float sv = 0.5f + 0.5f * val;
                popupContainer.setScaleX(sv);
                popupContainer.setScaleY(sv);
            }
        });
        spring.setEndValue(value);
    }

    //--- Facebook ---//

    // init the facebook button
    private void initFacebookButton(View view) {

        // Needs an attached activity; the SDK is initialized and the login callback registered
        // before the button can be pressed.
        initFacebookSDK(getActivity().getApplicationContext());

        facebookButton = (BouncyLabelButton) view.findViewById(R.id.fb_button);
        facebookButton.listener = new BouncyLabelButton.BouncyLabelButtonListener() {
            @Override
            public void buttonUp(final BouncyLabelButton button) {
                if (getActivity() != null ) {
                    Handler fbHandler = new Handler();
                    // The login starts 200 ms after the button is released and calls getActivity
                    // again when it runs.
                    Runnable triggerFB = new Runnable() {
                        public void run() {
                            Log.d("***", "FB click");
                            // Stored in the field so that associateFacebook can pass the same
                            // permission list to the settings presenter.
                            permissions = Arrays.asList("public_profile", "email", "user_friends");
                            LoginManager.getInstance().logInWithReadPermissions(getActivity(), permissions);
                        }
                    };
                    fbHandler.postDelayed(triggerFB, 200);
                }
            }
        };
    }

    // init the facebook SDK
    private void initFacebookSDK(Context applicationContext) {
        FacebookSdk.sdkInitialize(applicationContext);

        // This is the manager that handleActivityResult feeds, so login results reach the callback
        // below.
        mCallbackManager = CallbackManager.Factory.create();

        // callback the facebook button
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d("***", "onSuccess");
                        accessToken = loginResult.getAccessToken();
                        // The first attempt passes a null force flag; only a positive click on the
                        // alert passes true.
                        associateFacebook(accessToken, null);
                    }

                    @Override
                    public void onCancel() {
                        Log.d("***", "onCancel");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.d("***", "HelpAFragment error: " + exception);

                        // The session is logged out only after an authorization failure while a
                        // current token exists; other errors and cancels are only logged.
                        if (exception instanceof FacebookAuthorizationException) {
                            if (AccessToken.getCurrentAccessToken() != null) {
                                LoginManager.getInstance().logOut();
                            }
                        }
                    }
                });
    }


    // Requests the user object via the facebook API.
    protected void associateFacebook(AccessToken fbToken, final Boolean forceFlag) {

        // This local string shadows the accessToken field and is captured by the Graph callback
        // together with ts.
        String accessToken = fbToken.getToken();

        Date dt = fbToken.getExpires();
        // The expiry is sent as Date.toString text, not as a numeric time.
        String ts = dt.toString();

        GraphRequest request = GraphRequest.newMeRequest(
                fbToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A failed request (no network, for example) brings no user object
                        if (object == null) {
                            return;
                        }
                        String id = object.optString("id");
                        settingsPresenter.associateFacebook(id, accessToken, ts, permissions, forceFlag);
                    }
                });

        // Runs asynchronously, and the result arrives in onCompleted.
        request.executeAsync();
    }


    @Override
    public void facebookLinkSuccess(Boolean forceAssociation) {
        // A forced link moved this device to the other profile: sign in again, as the settings do
        if (forceAssociation != null && forceAssociation && getActivity() != null) {
            ((DrawStoryActivity) getActivity()).restartApp();
        }
        // Completion fires after every successful link, forced or not, including right after
        // restartApp is called.
        if (listener != null) {
            listener.ftueComplete();
        }
    }

    @Override
    public void facebookLinkAlreadyExists() {
        // The account is already tied to another profile, so the alert lets the player choose
        // whether to force the link.
        showForceFacebookAssociationAlert();
    }

    @Override
    public void facebookLinkFailed() {
    }

    @Override
    public void displayPlayerID(String playerID) {
    }

    @Override
    public void displayVersion(String version) {
    }

    @Override
    public void getCounterSuccess(String counter, int value) {
    }

    @Override
    public void getCounterError(String counter) {
    }

    @Override
    public void incCounterSuccess(String counter, int value) {
    }

    @Override
    public void incCounterError(String counter) {
    }

    private void showForceFacebookAssociationAlert() {

        if (getActivity() != null) {
            //show an alert that the facebook account is linked to another profile
            String title = getString(R.string.switch_profile);
            String message = getString(R.string.another_profile);

            // TWO_BUTTON_MODE gives yes and no buttons, which are routed to the two DrawStoryAlert
            // callbacks below.
            DrawStoryAlert alert = DrawStoryAlert.newInstance(title, message, DrawStoryAlert.TWO_BUTTON_MODE, null);

            //set the listener to this fragment so it can receive the yes/no
            alert.setListener(this); // Associate FB
            alert.show(getActivity().getFragmentManager(), "DrawStoryAlert-ForceFacebookAssociation2");
        }
    }


    // DrawStoryAlertBooleanPositiveClick - Called only on a yes in the dialog box
    // User wants to force the facebook association over-ride. Call this again, but this
    // time pass the forceAssociation bool as true
    @Override
    public void onDrawStoryAlertBooleanPositiveClick(DialogFragment dialog) {
        Log.d("***","force association - OK");
        dialog.dismiss();

        // Retries with the token saved at login and the force flag set to true.
        associateFacebook(accessToken, true);
    }

    // DrawStoryAlertBooleanNegativeClick - Called only on a no in the dialog box
    // User has chosen to not override the facebook association
    @Override
    public void onDrawStoryAlertBooleanNegativeClick(DialogFragment dialog) {
        Log.d("***","force association - Dismiss");
        dialog.dismiss();
    }

    //--- Save Name Management ---//

    private void initNameTextInput(View view) {
        TextInput nameTextInput = (TextInput) view.findViewById(R.id.name_text_input);

        nameTextInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @SuppressWarnings("ResourceType")
            @Override
            public void afterTextChanged(Editable editable) {
                // Any text enables the button. An empty field disables it only while neither link
                // flag is set.
                if (editable.length() > 0) {
                    sendButton.setEnabled(true);
                } else {
                    if (editable.length() <= 0 && facebookLinked == false && nameLinked == false) {
                        sendButton.setEnabled(false);
                    }
                }
            }
        });

        nameTextInput.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // Only the Done action is handled and consumed; other editor actions return false
                // and pass through.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    //save the name
                    String playerName = textView.getText().toString();
                    // An empty name is not sent, but the Done action is still consumed.
                    if (!playerName.isEmpty()) {
                        // The player id comes from shared preferences.
                        long pid = new SharedPrefsManager().userID(getActivity());
                        presenter.editPlayerName(pid, playerName);

                        // The keyboard is hidden only when a name was actually sent.
                        hideSoftkeyboard(textView);
                    }
                    handled = true;
                }
                return handled;
            }
        });
    }


    //--- Send Button ---//

    private void initSendButton(View view) {
        sendButton = (BouncyImageButton) view.findViewById(R.id.done_button);
        // Starts disabled; the name field's text watcher enables it.
        sendButton.setEnabled(false);
        final TextInput nameTextInput = (TextInput) view.findViewById(R.id.name_text_input);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The typed name is sent as the Done action sends it
                String playerName = nameTextInput.getEditText().getText().toString();
                // An empty name skips the save, but the flow still completes. The completion does
                // not wait for setNameSuccess or setNameFailed.
                if (!playerName.isEmpty()) {
                    presenter.editPlayerName(new SharedPrefsManager().userID(getActivity()), playerName);
                }
                if (listener != null) {
                    listener.ftueComplete();
                }
            }
        });
    }

    //--- Helper Methods ---*//

    public void hideSoftkeyboard(View view) {
        // Needs an attached activity.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
