/*
 * Retrofit interface of the sign-in calls, POSTed relative to the core client's base URL with Gson
 * bodies; only anonymous sign-in has a typed reply, the player and token, while the others return
 * the raw body.
 */
package com.zaltebex.drawstory.api.core;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CoreService {

	@POST("auth/anonymous")
	Call<NPGenericPlayerResponse> authenticateAnonymously(@Body NPGenericPlayerParams params);

	@POST("auth/push-token")
	Call<ResponseBody> registerPushToken(@Body NPPushTokenParams params);

	@POST("auth/facebook")
	Call<ResponseBody> associateFacebook(@Body NPAssociateFacebookParams params);

	@POST("auth/play-games")
	Call<ResponseBody> associatePlayGames(@Body NPAssociatePlayGamesParams params);
}
