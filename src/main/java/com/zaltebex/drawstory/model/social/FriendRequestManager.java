/*
 * Sends, accepts and declines friend requests through the game service, and keeps two lists. One
 * holds the ids of players this user has sent requests to, saved as a JSON string in a per-user
 * preferences file. The other holds received requests in memory only; fetchInvitations fills it,
 * and it shrinks as requests are accepted or declined. Each change to the received list is
 * announced by a local broadcast that carries the new count. Network calls are asynchronous and
 * report through the callback interfaces at the end.
 */
package com.zaltebex.drawstory.model.social;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.api.APIManager;
import com.zaltebex.drawstory.api.drawstory.AddFriendParams;
import com.zaltebex.drawstory.api.drawstory.GetFriendRequestsResponse;
import com.zaltebex.drawstory.model.entities.FriendCache;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 *	A class to manage friend requests
 */
public class FriendRequestManager {

    private static final String PREFS_KEY = "friend_request_manager_preferences";
    private static final String SENT_IDS_KEY = "sent_ids";

    /**
     * Action of the local broadcast; receivers read the list size from the int extra named by
     * RECEIVED_FRIEND_REQUESTS_COUNT.
     */
    public static final String RECEIVED_FRIEND_REQUESTS_UPDATED = "friendRequestsUpdated";
    public static final String RECEIVED_FRIEND_REQUESTS_COUNT = "friendRequestsCount";

    private List<Long> sentFriendRequestIds;
    private List<FriendRequest> receivedFriendRequests;
    
    private long userId;

    public FriendRequestManager(long userId) {
    	this.userId = userId;
    	// Sent ids are loaded from preferences when the object is built, so they survive restarts.
    	// Received requests start empty until fetchInvitations succeeds.
    	this.sentFriendRequestIds = this.storedFriendRequestIds();
    	this.receivedFriendRequests = new ArrayList<FriendRequest>();
    }

    /**
     * Returns the live list, so callers see later changes to it.
     */
    public List<FriendRequest> getReceivedFriendRequests() {
    	return this.receivedFriendRequests;
	}

	public List<Long> getSentFriendRequestIds() {
		return this.sentFriendRequestIds;
	}

	public void sendFriendRequest(final long playerId, final SendFriendRequestResponse callback) {
        Call<ResponseBody> call = APIManager.getInstance().gameService().sendfriendRequest(new AddFriendParams(playerId));
        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only a 201 records the sent id. Every response code, success or not, reaches the
                // callback, and transport failures go to onError instead.
                if (response.code() == 201) {
                    addFriendRequest(playerId);
                }
	            callback.onResponse(response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onError(t);
            }
        });
    }
	
	public void acceptFriendRequest(final FriendRequest fr, final ActionFriendRequestResponse callback) {
		Call<ResponseBody> call = APIManager.getInstance().gameService().acceptFriendRequest(fr.getIdentifier());
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				
				// 202 means accepted: a Player built from the request's fields is inserted into
				// the friend cache. The request is removed from the received list before the
				// broadcast and the callback.
				if (response.code() == 202) {
					Player player = new Player();
					player.setId(fr.getPlayerId());
					player.setName(fr.getPlayerName());
					player.setImage(fr.getPlayerImageUrl());
					player.setIap(fr.getIap());
					player.setVip(fr.getVip());
					player.setFacebookId(fr.getFacebookId());
					FriendCache.getInstance().insertOrReplaceFriend(player);
					
					// remove compares with equals, and FriendRequest does not override it, so this
					// matches only the same instance held in the list.
					receivedFriendRequests.remove(fr);
					broadcastReceivedFriendRequestsUpdated();
					
					callback.onResponse(fr, true, response.code());
				}
				else {
					callback.onResponse(fr, false, response.code());
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				callback.onError(t);
			}
		});
	}
	
	public void declineFriendRequest(final FriendRequest fr, final ActionFriendRequestResponse callback) {
		Call<ResponseBody> call = APIManager.getInstance().gameService().declineFriendRequest(fr.getIdentifier());
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				
				// A decline counts as done only on 204, which removes the request and broadcasts;
				// nothing is cached.
				if (response.code() == 204) {
					receivedFriendRequests.remove(fr);
					broadcastReceivedFriendRequestsUpdated();

                    callback.onResponse(fr, true, response.code());
                }
                else {
				    callback.onResponse(fr, false, response.code());
                }
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				callback.onError(t);
			}
		});
	}
	

	private void addFriendRequest(long playerId) {
        // No duplicate check is made, so two successful sends to the same player store the id
        // twice.
        this.sentFriendRequestIds.add(playerId);
        storeFriendRequestIds(this.sentFriendRequestIds);
    }

	private void removeFriendRequest(long playerId) {
        // Long.valueOf makes this remove the matching value, not the element at index playerId;
        // only the first match goes.
        this.sentFriendRequestIds.remove(Long.valueOf(playerId));
        storeFriendRequestIds(this.sentFriendRequestIds);
    }

    public void removeSentFriendRequestsForKnownPlayers(List<Player> knownPlayers) {

        // Matches are collected first and removed after the loop, because removing during the
        // for-each would throw ConcurrentModificationException. For example, sent [5, 9] with
        // known players 9 and 12 leaves [5]. Preferences are rewritten only when something was
        // removed.
        List<Long> deletes = new ArrayList<Long>();

        for (long pid : this.sentFriendRequestIds) {
            for (Player p : knownPlayers) {
                if (pid == p.getId()) {
                    deletes.add(pid);
                    break;
                }
            }
        }

        if (deletes.size() > 0) {
            this.sentFriendRequestIds.removeAll(deletes);
            storeFriendRequestIds(this.sentFriendRequestIds);
        }
    }

    private List<Long> storedFriendRequestIds() {
        // When nothing has been saved yet, the empty default string is handed to JSONUtils to
        // parse.
        String storedSentFriendRequestIdsListString = this.sharedPreferences().getString(SENT_IDS_KEY, "");
        return JSONUtils.longArrayListFromJSONString(storedSentFriendRequestIdsListString);
    }

    private void storeFriendRequestIds(List<Long> sentFriendRequestIds) {
        // apply writes in the background and does not block the caller.
        this.sharedPreferences().edit().putString(SENT_IDS_KEY, JSONUtils.longListToJSONString(sentFriendRequestIds)).apply();
    }

	public void fetchInvitations() {
		
		Call<GetFriendRequestsResponse> call = APIManager.getInstance().gameService().getFriendRequests();
		call.enqueue(new Callback<GetFriendRequestsResponse>() {
			@Override
			public void onResponse(Call<GetFriendRequestsResponse> call, Response<GetFriendRequestsResponse> response) {

				// Responses other than 200, and failures, leave the received list unchanged and
				// broadcast nothing.
				if (response.code() == 200) {
					try {
						// The invitations replace the current list. A null body or invitation
						// list lands in the catch, and nothing is broadcast.
						FriendRequestManager.this.receivedFriendRequests.clear();
						FriendRequestManager.this.receivedFriendRequests.addAll(response.body().getInvitations());
						broadcastReceivedFriendRequestsUpdated();
					} catch (NullPointerException npe) {
						npe.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(Call<GetFriendRequestsResponse> call, Throwable t) {
			}
		});
	}

	private void broadcastReceivedFriendRequestsUpdated() {
    	Intent intent = new Intent(RECEIVED_FRIEND_REQUESTS_UPDATED);
    	intent.putExtra(RECEIVED_FRIEND_REQUESTS_COUNT, FriendRequestManager.this.receivedFriendRequests.size());
    	Context context = DrawStoryApp.getInstance().getApplicationContext();
    	// Local broadcasts are delivered only inside this app's process.
    	LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	// region Preferences

    protected SharedPreferences sharedPreferences() {
        Context context = DrawStoryApp.getInstance().getApplicationContext();
        // Locale.ENGLISH keeps the digits ASCII in the file name; user 42 gives
        // "friend_request_manager_preferences-42".
        String key = String.format(Locale.ENGLISH, "%s-%d", PREFS_KEY, this.userId);
        return context.getSharedPreferences(key, Context.MODE_PRIVATE);
    }

    private void clearSharedPreferences() {
        SharedPreferences settings = this.sharedPreferences();
        settings.edit().clear().apply();
    }

    // endregion

    public interface SendFriendRequestResponse {
        void onResponse(int statusCode);
        void onError(Throwable error);
    }
	
	/**
	 * success is true only for 202 on accept and 204 on decline. The request is passed back so the
	 * caller can tell which call finished.
	 */
	public interface ActionFriendRequestResponse {
		void onResponse(FriendRequest friendRequest, boolean success, int statusCode);
		void onError(Throwable error);
	}
}
