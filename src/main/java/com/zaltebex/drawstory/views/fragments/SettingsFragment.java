/*
 * Settings screen that links the profile with Facebook or Google Play Games, shows the player ID
 * and version, opens a feedback mail chooser and shows a help dialog on first visit. The presenter
 * is made in the constructor. onActivityCreated asks it for data and wires buttons found in the
 * activity's view hierarchy. Facebook login results reach mCallbackManager through
 * onActivityResult. Its callback fetches the user id with a Graph request and hands it to the
 * presenter, which answers through facebookLinkSuccess, facebookLinkAlreadyExists or
 * facebookLinkFailed. An existing link leads to an alert whose positive choice repeats the
 * association with force set. Google sign-in returns under RC_GET_AUTH_CODE, and its server auth
 * code goes to the presenter.
 */
package com.zaltebex.drawstory.views.fragments;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.prefs.SharedPrefsManager;
import com.zaltebex.drawstory.model.social.FacebookManagerObserver;
import com.zaltebex.drawstory.presenters.implementations.SettingsPresenter;
import com.zaltebex.drawstory.presenters.interfaces.ISettingsPresenter;
import com.zaltebex.drawstory.views.components.BouncyLabelButton;
import com.zaltebex.drawstory.views.components.DrawStoryAlert;
import com.zaltebex.drawstory.views.interfaces.ISettingsView;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the presenter's view and also receives Google client failures, alert button clicks,
 * help-dialog closing and Facebook connection changes.
 */
public class SettingsFragment extends DrawStoryFragment implements ISettingsView,
        GoogleApiClient.OnConnectionFailedListener,
        DrawStoryAlert.DrawStoryAlertListener,
        HelpBFragment.HelpBFragmentListener,
        FacebookManagerObserver {
    /**
     * Exists from construction on, so it is ready before any lifecycle callback. Its answers come
     * back through the ISettingsView methods here.
     */
    private ISettingsPresenter presenter;

    /**
     * Built on the first Play Games press and then reused for later presses.
     */
    private GoogleApiClient googleApiClient;

    /**
     * Created in initFacebookSDK during onActivityCreated. onActivityResult uses it, so it relies
     * on that having run first.
     */
    private CallbackManager mCallbackManager;
    /**
     * Filled when the Facebook button is pressed and passed to the presenter, so the presenter
     * gets the permissions that were requested.
     */
    private List<String> permissions;

    /**
     * Kept from the last successful login so that the forced association can send the same token
     * again.
     */
    private AccessToken accessToken;

    /**
     * Marks the Google sign-in result in handleOnActivityResult.
     */
    public static final int RC_GET_AUTH_CODE = 9003;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    public SettingsFragment() {
        // Required public constructor
        presenter = new SettingsPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters. The button setups look up views through getActivity(), so the activity's
        // layout must already hold them. initFacebookSDK must run before any login result can
        // arrive.
        presenter.viewReady();
        configFeedback();
        initPlayGamesBtn();
        initFacebookSDK(getActivity());
        configFacebookButton();
    }

    /**
     * Checks the FTUE count whenever the fragment becomes visible to the user.
     *
     * @param isVisibleToUser Bool
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only becoming visible triggers the help check. Hiding does nothing.
        if (isVisibleToUser) { // when this fragment is visible
            checkFTUECount();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to Facebook's callback manager, which handles only its own
        // request codes. The Google result is then checked separately.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
        handleOnActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handle data from associate profile Google Play Games.
     */
    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        // if associate profile Google Play Games.
        if (requestCode == RC_GET_AUTH_CODE) {
            // The outcome is read from the returned intent. A cancelled or failed sign-in gives
            // isSuccess() false, and only its status is logged.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                // Get account information
                if (acct != null) {
                    // A server auth code is present because getGooglePlayAccessToken requested one
                    // for the server client id.
                    String authCode = acct.getServerAuthCode();
                    if (authCode != null) {
                        Log.d("***", "auth code received");
                        // Only a non-null auth code reaches the presenter. Every other outcome is
                        // only logged.
                        // A recreated fragment has no client yet: the sign-in was started by the one before
                        if (googleApiClient != null) {
                            googleApiClient.disconnect();
                        }
                        presenter.associatePlayGames(authCode);
                    } else {
                        Log.d("***", "auth code is null");
                    }
                } else {
                    Log.d("***", "account is null");
                }
            } else {
                Log.d("***", "not success: " + result.getStatus());
                Log.d("***", "not success msg: " + result.getStatus().getStatusMessage());
            }
        }
    }

    /**
     * Logs the connected state
     *
     * @param isConnected Bool
     */
    @Override
    public void connectedStateChanged(boolean isConnected) {
        Log.d("***", "SettingsFragment connected: " + isConnected);
    }

    /**
     * Associate Facebook
     */
    protected void configFacebookButton() {
        // Looked up in the activity's hierarchy, not in this fragment's own view.
        BouncyLabelButton button = (BouncyLabelButton) getActivity().findViewById(R.id.fb_button);
        button.listener = new BouncyLabelButton.BouncyLabelButtonListener() {
            @Override
            public void buttonUp(BouncyLabelButton button) {
                // The same three read permissions are requested and stored for later delivery to
                // the presenter.
                permissions = Arrays.asList("public_profile", "email", "user_friends");

                // Passing the fragment routes the login activity's result back to this fragment's
                // onActivityResult.
                LoginManager.getInstance().logInWithReadPermissions(SettingsFragment.this, permissions);
            }
        };
    }

    /**
     * Init facebook SDK
     *
     * @param context
     */
    private void initFacebookSDK(Context context) {
        // Initializes the SDK and makes a new callback manager each time the activity is created.
        // That manager is then registered with the shared LoginManager.
        FacebookSdk.sdkInitialize(context);
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                accessToken = loginResult.getAccessToken();
                // A plain login first tries an unforced association.
                associateFacebook(accessToken, false);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
            }
        });
    }

    /**
     * Associate facebook with Draw story
     *
     * @param accessToken
     * @param forceAssociation boolean to force associating
     */
    protected void associateFacebook(AccessToken accessToken, Boolean forceAssociation) {
        // Token and expiry are read now and captured as finals for the asynchronous callback. The
        // expiry is sent in Date.toString() form.
        final String authToken = accessToken.getToken();
        final String authTokenExpiry = accessToken.getExpires().toString();
        // Asks the Graph API for the logged-in user. Only the "id" field of the reply is used.
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject user, GraphResponse graphResponse) {
                        // A failed request (no network, for example) brings no user object
                        String facebookId = user != null ? user.optString("id") : null;
                        if (facebookId != null) {
                            presenter.associateFacebook(facebookId, authToken, authTokenExpiry, permissions, forceAssociation);
                        } else {
                            facebookLinkFailed();
                        }
                    }
                });

        request.executeAsync();
    }

    /**
     * fetch user friends info
     */
    private void fetchFriends() {
        // Requests the logged-in user's friends with the stored token.
        GraphRequest friendsRequest = GraphRequest.newMyFriendsRequest(accessToken,
                new GraphRequest.GraphJSONArrayCallback() {
                    @Override
                    public void onCompleted(JSONArray jsonArray, GraphResponse response) {

                    }
                });

        friendsRequest.executeAsync();
    }

    @Override
    public void facebookLinkSuccess(Boolean forceAssociation) {
        hideBusy();
        toast(getResources().getString(R.string.facebook_link_success));
        // A null flag counts as unforced. Only a forced link restarts the app, after the success
        // toast.
        if (forceAssociation != null && forceAssociation) {
            restartApp();
        }
    }

    @Override
    public void facebookLinkAlreadyExists() {
        hideBusy();
        Log.d("***", "facebook link already exists");
        // An existing link is not treated as an error. The user is offered a forced association
        // instead.
        showForceFacebookAssociationAlert();
    }

    @Override
    public void facebookLinkFailed() {
        hideBusy();
    }

    /**
     * Show force facebook association alert
     */
    private void showForceFacebookAssociationAlert() {
        // The presenter may answer after the fragment has left its activity. With no activity, no
        // alert is shown.
        if (getActivity() != null) {
            String title = getString(R.string.switch_profile);
            String message = getString(R.string.another_profile);
            // Two-button mode makes the alert report back through the positive and negative click
            // methods below.
            DrawStoryAlert alert = DrawStoryAlert.newInstance(title, message, DrawStoryAlert.TWO_BUTTON_MODE, null);
            alert.setListener(this);
            alert.show(getActivity().getFragmentManager(), "DrawStoryAlert-ForceFacebookAssociation");
        }
    }

    @Override
    public void onDrawStoryAlertBooleanPositiveClick(DialogFragment dialog) {
        Log.d("***", "force association - OK");
        dialog.dismiss();
        // The busy state started here ends in whichever of the three Facebook presenter callbacks
        // answers.
        showBusy();
        // Resends the token kept from the last login, this time with force set to true.
        associateFacebook(accessToken, true);
    }

    @Override
    public void onDrawStoryAlertBooleanNegativeClick(DialogFragment dialog) {
        Log.d("***", "force association - Dismiss");
        dialog.dismiss();
    }

    @Override
    public void displayPlayerID(String playerID) {
        TextView textView = (TextView) getActivity().findViewById(R.id.player_id_text_view);
        textView.setText(playerID);
    }

    @Override
    public void displayVersion(String version) {
        TextView textView = (TextView) getActivity().findViewById(R.id.version_text_view);
        textView.setText(version);
    }

    /**
     * Init Play Games button
     */
    private void initPlayGamesBtn() {
        BouncyLabelButton btn = (BouncyLabelButton) getActivity().findViewById(R.id.play_games_btn);
        btn.listener = new BouncyLabelButton.BouncyLabelButtonListener() {
            @Override
            public void buttonUp(BouncyLabelButton button) {
                getGooglePlayAccessToken();
            }
        };
    }

    /**
     * Get Google Play access token
     */
    private void getGooglePlayAccessToken() {
        String serverClientId = getString(R.string.server_client_id);
        // Asks for the games scope, a server auth code for the configured server client id, and
        // the email.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope("https://www.googleapis.com/auth/games"))
                .requestServerAuthCode(serverClientId)
                .requestEmail()
                .build();

        // The client is built once and reused, since auto-management allows only one managed
        // client per client id in an activity.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(getActivity())
                    .enableAutoManage(getActivity(), this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        }

        // Started from the fragment so the result comes back to this fragment's onActivityResult
        // under RC_GET_AUTH_CODE.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, RC_GET_AUTH_CODE);
    }

    /**
     * On google connection failed
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d("***", "onConnectionFailed:" + connectionResult);
    }

    private void configFeedback() {
        BouncyLabelButton b = (BouncyLabelButton) getActivity().findViewById(R.id.feedback_btn);
        b.listener = new BouncyLabelButton.BouncyLabelButtonListener() {
            @Override
            public void buttonUp(BouncyLabelButton button) {
                // Builds a plain-text send intent with a fixed recipient and subject. The chooser
                // lets the user pick the mail app.
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@studio.example"});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback");
                SettingsFragment.this.startActivity(Intent.createChooser(emailIntent, "Send mail"));
            }
        };
    }

    /********
     * Help *
     ********/

    /**
     * Check FTUE count
     */
    private void checkFTUECount() {
        // Uses the application context, so the stored count can be read without depending on this
        // fragment's attachment.
        Context ctx = DrawStoryApp.getInstance().getApplicationContext();
        int count = new SharedPrefsManager().storedInt(ctx, Constants.FTUE_SETTINGS);
        // Only a stored count of 0 asks the presenter for the counter. Any other value means help
        // is not shown.
        if (count == 0) {
            presenter.getSettingsCount();
        }
    }

    @Override
    public void getCounterSuccess(String counter, int count) {
        // Help is shown and the counter incremented only when the presenter reports 0, so a
        // successful fetch shows help at most once.
        if (count == 0) {
            showHelp();
            presenter.incSettingsCount();
        }
    }

    @Override
    public void getCounterError(String counter) {
        // On error, help is shown without incrementing, so it can appear again on the next visit.
        showHelp();
    }

    @Override
    public void incCounterSuccess(String counter, int count) {

    }

    @Override
    public void incCounterError(String counter) {

    }

    /**
     * Show help dialog
     */
    private void showHelp() {
        hideBusy();
        HelpBFragment helpFragment = HelpBFragment.newInstance(R.id.settings_help);
        helpFragment.listener = this;
        // A detached fragment has no activity, and then help is skipped.
        FragmentManager fragmentManager = getActivity() != null ? getActivity().getFragmentManager() : null;
        if (fragmentManager != null) {
            try {
                // commitAllowingStateLoss lets the add proceed even after state was saved. An
                // IllegalStateException that still occurs is only printed.
                fragmentManager.beginTransaction().add(helpFragment, "HelpB").commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void closeHelpBFragment(HelpBFragment fragment) {
        // The help fragment asks its listener to close it, and the dismissal happens here.
        fragment.dismiss();
    }
}
