/*
 * Saves a Facebook login (user id, token and expiry in milliseconds) in a per-user
 * SharedPreferences file, and builds an SDK AccessToken back from it.
 * storeCredentialsFromAccessToken writes three keys through setString and setLong, and each of
 * these commits synchronously. storedAccessToken reads the keys back and returns null when the id
 * or token is missing or empty. Every read and write goes through userPreferences, so which file
 * is used depends on the userId given to the constructor.
 */
package com.zaltebex.drawstory.model.social;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.AccessToken;
import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.constants.Constants;

import java.util.Arrays;
import java.util.Date;

/**
 *	A class to store facebook credentials in user prefs
 */
public class FacebookCredentials {
	
	public static final String FACEBOOK_ID_KEY = "facebookIdKey";
	public static final String TOKEN_KEY = "tokenKey";
	public static final String EXPIRES_KEY = "expiresKey";

	private long userId;

	public FacebookCredentials(long userId) {
		this.userId = userId;
	}

	public void storeCredentialsFromAccessToken(com.facebook.AccessToken accessToken) {
		setString(FACEBOOK_ID_KEY, accessToken.getUserId());
		setString(TOKEN_KEY, accessToken.getToken());
		setLong(EXPIRES_KEY, accessToken.getExpires().getTime());
	}

	public AccessToken storedAccessToken() {
		String facebookId = getString(FACEBOOK_ID_KEY);
		String token = getString(TOKEN_KEY);
		long expires = getLong(EXPIRES_KEY);
        // A missing expiry key reads as 0, so the date is then the epoch.
        Date expiresTime = new Date(expires);
        
        AccessToken accessToken = null;
        if (facebookId != null && !facebookId.isEmpty() && token != null && !token.isEmpty() && expiresTime != null) {
        	Context context = DrawStoryApp.getInstance().getApplicationContext();
        	// Permissions are rebuilt from the constant list rather than stored, and the app id
        	// comes from resources. The remaining SDK arguments are passed as null.
        	accessToken = new AccessToken(token, context.getString(R.string.facebook_app_id), facebookId, Arrays.asList(Constants.FACEBOOK_PERMISSIONS), null, null, expiresTime, null);
        }
    	
        return accessToken;
	}
	
	// **** storage access 
	
	public String getString(String key) {
		return userPreferences().getString(key, null);
	}

	public void setString(String key, String value) {
		SharedPreferences settings = userPreferences();
		settings.edit().putString(key, value).commit();
	}
	
	public long getLong(String key) {
		return userPreferences().getLong(key, 0);
	}

	public void setLong(String key, Long value) {
		SharedPreferences settings = userPreferences();
		settings.edit().putLong(key, value).commit();
	}
	
	protected SharedPreferences userPreferences() {
		Context context = DrawStoryApp.getInstance().getApplicationContext();
		// The file name includes the user id, so each user's credentials stay apart: userId 42
		// gives "user-42-facebook-credentials".
		String key = String.format("user-%d-facebook-credentials", this.userId);
		return context.getSharedPreferences(key, Context.MODE_PRIVATE);
	}

}
