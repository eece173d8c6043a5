/*
 * Retrofit interface declaring the game server's HTTP endpoints. Retrofit generates the
 * implementation, resolves each relative path against the base URL it was built with, and converts
 * body objects and responses through its configured converter. Each method only builds a Call, and
 * nothing is sent until the caller executes or enqueues it. Several endpoints share a path and
 * differ only by body or response type, so choosing a method chooses the JSON shape. Methods
 * returning ResponseBody leave parsing to the caller.
 */
package com.zaltebex.drawstory.api.drawstory;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface GameService {

	@GET("start")
	Call<StartGameResponse> startGame(@Query("since") String since);

	/**
	 * Two overloads use this path. This one pages with a paginator string, and the next one asks
	 * with a Long since value. Retrofit leaves null query values out of the URL.
	 */
	@GET("feed/player")
	Call<GetFeedResponse> socialFeed(
			@Query("playerId") long playerId,
			@Query("limit") int limit,
			@Query("paginator") String paginator
	);

	@GET("feed/player")
	Call<GetFeedResponse> socialFeed(
			@Query("playerId") long playerId,
			@Query("limit") int limit,
			@Query("since") Long since
	);

	/**
	 * The boxed Integer lets the caller pass null and omit limit from the query.
	 */
	@GET("v2/friends")
	Call<GetFriendsResponse> v2Friends(
			@Query("limit") Integer limit,
			@Query("paginator") String paginator
	);

	/**
	 * Returns the raw ResponseBody, so the caller parses the feed JSON itself.
	 */
	@GET("feed")
	Call<ResponseBody> socialFeed(@Query("paginator") String paginator);

	@GET("feed")
	Call<ResponseBody> refreshSocialFeed(@Query("since") String since);

	/**
	 * Same endpoint as entities. This variant parses into typed FeedEntity objects, while entities
	 * keeps them as untyped Objects.
	 */
	@POST("entities/fetch-multi")
	Call<FeedEntitiesResponse> feedEntities(@Body MultiEntitiesParams params);

	/**
	 * editProfile, setProfileName and setProfileImage all post to this path, and the body class
	 * decides which profile keys are sent.
	 */
	@POST("player/profile")
	Call<ProfileResponse> editProfile(@Body ProfileEditParams params);

	@POST("players/profiles")
	Call<ResponseBody> playerProfiles(@Body PlayerProfilesParams params);

	@POST("player/profile")
	Call<ProfileResponse> setProfileName(@Body ProfileNameParams params);

	@POST("player/profile")
	Call<ProfileResponse> setProfileImage(@Body ProfileImageParams params);

	@POST("entities/fetch-multi")
	Call<MultiEntitiesResponse> entities(@Body MultiEntitiesParams params);

	@POST("stories")
	Call<StartStoryResponse> startStory(@Body StartStoryParams params);

	@PUT("stories/pass")
	Call<ResponseBody> passTurn(@Query("story_id") long storyId);

	/**
	 * story and completedStory fetch the same path and differ only in which response class the
	 * JSON is read into.
	 */
	@GET("stories")
	Call<GetStoryResponse> story(@Query("story_id") long storyId);

	@GET("stories")
	Call<CompletedStoryResponse> completedStory(@Query("story_id") long storyId);

	/**
	 * takeStoryTurn and takeFinalStoryTurn share this path; the final one sends a phrase body
	 * instead of StoryTurnParams.
	 */
	@PUT("stories/turns")
	Call<ResponseBody> takeStoryTurn(@Query("story_id") long storyId, @Query("turn_id") int turnId, @Body StoryTurnParams params);

	@PUT("stories/turns")
	Call<ResponseBody> takeFinalStoryTurn(@Query("story_id") long storyId, @Query("turn_id") int turnId, @Body FinalStoryTurnParams params);

	@GET("player/pending-stories")
	Call<PendingStoriesResponse> pendingStories();

	@GET("entities")
	Call<GetStatusResponse> status(@Query("entity_id") long entityId);

	@GET("stories/quick-turn")
	Call<MoreStoriesResponse> quickTurn();

	@GET("stories/request-more")
	Call<MoreStoriesResponse> morePendingStories();

	@POST("player/status")
	Call<StatusUpdateResponse> statusUpdate(@Body StatusUpdateParams params);

	@POST("follow")
	Call<FollowPlayerResponse> follow(@Body FollowPlayerParams params);

	@DELETE("follow/delete")
	Call<ResponseBody> unfollow(@Query("playerId") final long id);

	/**
	 * This overload passes kind as a path segment and supports paging. The next one passes kind as
	 * a query parameter on a different path and has no paging.
	 */
	@GET("follow/list/{kind}")
	Call<GetPlayersResponse> friends(@Path("kind") String kind, @Query("playerId") final long id, @Query("paginator") final String paginator, @Query("limit") final int limit);

	@GET("follow/list")
	Call<GetPlayersResponse> friends(@Query("playerId") final long id, @Query("kind") final String kind);

	@GET("v2/friends/invite")
	Call<GetFriendRequestsResponse> getFriendRequests();

	@POST("v2/friends/invite")
	Call<ResponseBody> sendfriendRequest(@Body AddFriendParams params);

	@POST("v2/friends/invite/{requestId}")
	Call<ResponseBody> acceptFriendRequest(@Path("requestId") long id);

	@DELETE("v2/friends/invite/{requestId}")
	Call<ResponseBody> declineFriendRequest(@Path("requestId") long id);

	@POST("counters")
	Call<GetCountersResponse> incCounter(@Query("name") String name);

	@GET("counters")
	Call<GetCountersResponse> counters(@Query("name") String name);

	@GET
	Call<GetCountersMultiResponse> getCountersMulti(@Url String url);

	@POST("player/feed/like")
	Call<ResponseBody> likeEntity(@Query("entity_id") long entityId);

	@DELETE("player/feed/like")
	Call<ResponseBody> unlikeEntity(@Query("entity_id") long entityId);

	@POST("player/feed/favorite")
	Call<ResponseBody> favoriteEntity(@Query("entity_id") long entityId);

	@DELETE("player/feed/favorite")
	Call<ResponseBody> unfavoriteEntity(@Query("entity_id") long entityId);

	@GET("player/favorites")
	Call<GetFavouritesResponse> favourites(@Query("player_id") final long playerId, @Query("page") final int page, @Query("per_page") final int perPage);

	@GET("gallery")
	Call<ResponseBody> getGallery();

	@POST("entities/share")
	Call<ResponseBody> shareEntity(@Query("entity_id") long entity_id);

	@PUT("player/feed/report")
	Call<ResponseBody> report(@Query("entity_id") long entity_id, @Body ReportParams params);

	@PUT("player/profile/report")
	Call<ResponseBody> reportProfile(@Query("player_id") long playerId, @Body ReportParams params);

	@GET("player/search")
	Call<PlayerSearchReponse> playerSearch(@Query("query") String query, @Query("limit") int limit, @Query("paginator") String paginator);

	/**
	 * paginator is a Double, matching the Number paginator in GetCommentsResponse; passing null
	 * leaves it out of the query.
	 */
	@GET("entities/comments")
	Call<GetCommentsResponse> entityComments(@Query("entity_id") long entity_id, @Query("limit") int limit, @Query("paginator") Double paginator);

	@POST("entities/comments")
	Call<AddCommentResponse> addEntityComment(@Query("entity_id") long entity_id, @Body AddCommentParams params);

	/**
	 * A raw RequestBody lets the caller build the payload itself, with no params class.
	 */
	@POST("v2/preferences/notifications")
	Call<ResponseBody> notifications(@Body RequestBody body);

	@POST("iap/receipt/android")
	Call<ResponseBody> validateInAppPurchase(@Body RequestBody body);
}
