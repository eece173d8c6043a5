// Stand-in for the Facebook SDK's LoginManager: a login succeeds at once with a token made locally and is reported on the main looper to the last registered callback.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Date;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    // One local Facebook user per process, so logging in again gives the same user.
    private static final String LOCAL_USER_ID = String.valueOf(100000000000000L + new Random().nextInt(Integer.MAX_VALUE));

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(Collection<String> permissions) {
        Date expires = new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60));
        final AccessToken token = new AccessToken("local-" + UUID.randomUUID(), null, LOCAL_USER_ID,
                permissions, null, null, expires, new Date());
        AccessToken.setCurrentAccessToken(token);
        final FacebookCallback<LoginResult> target = callback;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    target.onSuccess(new LoginResult(token));
                }
            });
        }
    }
}
