/*
 * Wraps the Facebook SDK login and links the Facebook account to the game server. The constructor
 * initialises the SDK and registers a login callback, and that callback only fires if the host
 * forwards onActivityResult into handleActivityResult. A successful login, or syncDrawStoryFriends
 * with an existing SDK token, fetches the friend list and hashes its ids. associateFacebook is
 * then called only when that hash differs from the stored one or alwaysAssociateFacebook is set.
 * The server's answer reaches callers through the single listener field.
 */
package com.zaltebex.drawstory.model.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoggingBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.api.APIManager;
import com.zaltebex.drawstory.api.core.NPAssociateFacebookParams;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.entities.FeedCache;
import com.zaltebex.drawstory.model.entities.FriendCache;
import com.zaltebex.drawstory.model.entities.StoryCache;
import com.zaltebex.drawstory.model.prefs.SharedPrefsManager;
import com.zaltebex.drawstory.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FacebookManager implements FacebookManagerObservable {
	
	/**
	 * Receives results from handleActivityResult and passes them to the login callback registered
	 * in initSDK.
	 */
	private CallbackManager mCallbackManager;
	private List<String> permissions;
	private List<FacebookManagerObserver> observers;
	/**
	 * Set only on a successful login through this manager; syncDrawStoryFriends uses the SDK's
	 * current token and does not update this field.
	 */
	private AccessToken accessToken;
	
	public FacebookManagerListener listener;
	/**
	 * When true, association with the server runs after every friend fetch, even if the friend id
	 * hash has not changed.
	 */
	public boolean alwaysAssociateFacebook;
	
	public FacebookManager() {
		
		observers = new ArrayList<FacebookManagerObserver>();
		
		permissions = Arrays.asList(Constants.FACEBOOK_PERMISSIONS);

		Context context = DrawStoryApp.getInstance().getApplicationContext();
		initSDK(context);
	}
	
	private void initSDK(Context context) {
		// The SDK is initialised before the callback manager is created and the login callback is
		// registered.
		FacebookSdk.sdkInitialize(context);
		
		FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_INFO);
		
		mCallbackManager = CallbackManager.Factory.create();
		
		LoginManager.getInstance().registerCallback(mCallbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						// Keeps the token, then fetches friends, and that fetch may end in server
						// association.
						accessToken = loginResult.getAccessToken();
						fetchFacebookFriends(accessToken);
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onError(FacebookException exception) {
						// An authorization error while an SDK token is current logs out, which
						// drops that session. Other errors and a cancel are ignored, and the
						// listener is not told.
						if (exception instanceof FacebookAuthorizationException) {
							if (AccessToken.getCurrentAccessToken() != null) {
								LoginManager.getInstance().logOut();
							}
						}
					}
				});
	}
	
	public AccessToken getAccessToken() {
		return accessToken;
	}
	
	public void login(Activity activity) {
		Log.d("***", "FacebookManager -> logging in (via Activity)");
		LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
	}
	
	public void login(Fragment fragment) {
		Log.d("***", "FacebookManager -> logging in (via Fragment)");
		LoginManager.getInstance().logInWithReadPermissions(fragment, permissions);
	}
	
	public void logout() {
		LoginManager.getInstance().logOut();
	}
	
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Must be called from the host's onActivityResult; otherwise the login callbacks set up in
		// initSDK never run.
		mCallbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	public void syncDrawStoryFriends() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null) {
			Log.d("***", "FacebookManager -> has access token");
			fetchFacebookFriends(accessToken);
		} else {
			Log.d("***", "FacebookManager -> does *not* have access token");
		}
	}
	
	private void fetchFacebookFriends(final AccessToken accessToken) {
		GraphRequest request = GraphRequest.newMyFriendsRequest(accessToken,
				new GraphRequest.GraphJSONArrayCallback() {
					@Override
					public void onCompleted(JSONArray jsonArray, GraphResponse response) {

						// A null array, as after a failed Graph request, is reported as a
						// connection error and no hash is stored.
						if (jsonArray == null) {
							if (listener != null) {
								listener.facebookConnectError();
							}
						} else {
							// only re-associate with the server when the friends list hash has changed
							// (or when association is forced via alwaysAssociateFacebook)
							
							String newHash = hashFriendIds(jsonArray);
							String storedHash = storedFriendIdsHash();
							
							if (!newHash.equals(storedHash) || alwaysAssociateFacebook) {
								
								// The hash is stored before the association result is known, and
								// cleared again if the association fails. After a success, the same
								// friend list skips association unless alwaysAssociateFacebook is set.
								storeFriendIdsHash(newHash);
								
								// Passes false, so this path never asks for forced association and
								// never triggers the logout in the 204 branch.
								associateFacebook(accessToken, false);
							}
						}
					}
				});
		request.executeAsync();
	}
	
	private String hashFriendIds(JSONArray jsonArray) {

		// Ids are joined with commas in the order the Graph API returned them, so the same friends
		// in a different order give a different hash. For example, ids 12 and 34 join to "12,34"
		// before md5.
		String[] friendIds = new String[jsonArray.length()];

		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				friendIds[i] = jsonArray.getJSONObject(i).getString("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		String hash = TextUtils.join(",", friendIds);
		
		return StringUtils.md5(hash);
	}
	
	private String storedFriendIdsHash() {
		Context context = DrawStoryApp.getInstance().getApplicationContext();
		SharedPrefsManager sharedPrefsManager = new SharedPrefsManager();
		return sharedPrefsManager.storedString(context, Constants.FACEBOOK_SDK_FRIENDS_IDS_HASH);
	}
	
	private void storeFriendIdsHash(String hash) {
		Context context = DrawStoryApp.getInstance().getApplicationContext();
		SharedPrefsManager sharedPrefsManager = new SharedPrefsManager();
		sharedPrefsManager.storeString(context, Constants.FACEBOOK_SDK_FRIENDS_IDS_HASH, hash);
	}
	
	public void associateFacebook(final AccessToken accessToken, final Boolean forceAssociation) {
		
		// The expiry is sent as Date.toString text, not in milliseconds. forceAssociation goes to
		// the server inside the params.
		NPAssociateFacebookParams params = new NPAssociateFacebookParams(accessToken.getUserId(), accessToken.getToken(), accessToken.getExpires().toString(), this.permissions, forceAssociation);
		Call<ResponseBody> call = APIManager.getInstance().coreService().associateFacebook(params);
		
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				Log.d("***", "FacebookManager -> associateFacebook " + response.code());
				
				
				// 204 means the account was linked. If forceAssociation is true, the local
				// Facebook login is cleared. Then the start-game key and the friend, story and
				// feed caches are reset so game data reloads. All of this runs only when a
				// listener is set.
				if (response.code() == 204) {
					if (listener != null) {
						if (forceAssociation != null && forceAssociation == true) {
							// clear the local Facebook login
							LoginManager.getInstance().logOut();
						}
						
						// refresh game data after completed post-login sync with server
						SharedPrefsManager sharedPrefsManager = new SharedPrefsManager();
						Context context = DrawStoryApp.getInstance().getApplicationContext();
						sharedPrefsManager.storeString(context, SharedPrefsManager.START_GAME_SINCE_KEY, null);
						FriendCache.getInstance().clearCache();
						StoryCache.getInstance().clearCache();
						FeedCache.getInstance().clearCache();
						listener.facebookConnectSuccess(forceAssociation);
					}
				}
				else if (response.code() == 409) {
					if (listener != null) {
						listener.facebookAccountAlreadyConnected(accessToken);
					}
				}
				else {
					// Clearing the hash makes the next friend fetch try association again even
					// when the friend list is unchanged.
					storeFriendIdsHash(null);
					if (listener != null) {
						listener.facebookConnectError();
					}
				}
				// The body is closed after whichever branch ran, which releases the response.
				if (response.body() != null) { response.body().close(); }
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				storeFriendIdsHash(null);
				if (listener != null) {
					listener.facebookConnectError();
				}
			}
		});
	}

	/**
	 * Receives association results; the boolean passed to facebookConnectSuccess is the
	 * forceAssociation value given to associateFacebook.
	 */
	public static interface FacebookManagerListener {
		public void facebookConnectSuccess(boolean isSwitchUserFlow);
		public void facebookConnectError();
		public void facebookAccountAlreadyConnected(AccessToken accessToken);
	}
	
}
