/*
 * Backs a status detail screen. It loads one status, checking FeedItemCache before the server and
 * caching what the server returns, and it loads the status author. It pages through comments and
 * then resolves the players who wrote them. It also sends like, unlike, favourite, unfavourite and
 * comment requests. Successful like and favourite changes are written into FeedItemCache. Sharing,
 * FTUE counters and reporting are delegated to helper presenters built in the constructor. Comment
 * paging keeps state between calls: two counters allow one fetch at a time, and commentsPaginator
 * carries the cursor from one page to the next.
 */
package com.zaltebex.drawstory.presenters.implementations;

import com.zaltebex.drawstory.api.APIManager;
import com.zaltebex.drawstory.api.drawstory.AddCommentParams;
import com.zaltebex.drawstory.api.drawstory.AddCommentResponse;
import com.zaltebex.drawstory.api.drawstory.GetCommentsResponse;
import com.zaltebex.drawstory.api.drawstory.GetStatusResponse;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.analytics.AnalyticsManager;
import com.zaltebex.drawstory.model.archive.comments.Comment;
import com.zaltebex.drawstory.model.archive.feed.FeedItem;
import com.zaltebex.drawstory.model.archive.feed.FeedItemCache;
import com.zaltebex.drawstory.model.archive.player.PlayerCache;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.presenters.interfaces.IStatusPresenter;
import com.zaltebex.drawstory.views.interfaces.IStatusView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StatusPresenter implements IStatusPresenter {

    private IStatusView view;

    /**
     * Together with numFetchCommentsResponses, this counts comment fetches started and answered. A
     * new fetch is allowed only while requests <= responses, that is, when none is outstanding.
     */
    private int                 numFetchCommentsRequests;
    private int                 numFetchCommentsResponses;
    /**
     * Cursor returned with the last comments page and passed as a Double on the next fetch. It is
     * null before the first page, so null is passed then. It is set to 0 once the server sends no
     * paginator.
     */
    private Number              commentsPaginator;
    private EntityPresenter     entityPresenter;
    private CountersPresenter   countersPresenter;
    private ReportingPresenter  reportingPresenter;

    public StatusPresenter(IStatusView view) {

        this.view                   = view;
        numFetchCommentsResponses   = 0;
        numFetchCommentsRequests    = 0;
        entityPresenter             = new EntityPresenter();
        countersPresenter           = new CountersPresenter();
        reportingPresenter          = new ReportingPresenter();
    }

    /**
     * A cache hit renders synchronously with no network call. On a 200 the entity is cached before
     * rendering, so a repeat call for the same id is served from the cache.
     */
    @Override
    public void fetchStatus(final long statusId) {

        // check cache
        FeedItem feedItem = FeedItemCache.getInstance().getCachedFeedItem(statusId);
        if (feedItem!=null) {

            // cache hit
            if (view!=null) {
                view.renderStatus(feedItem);
            }
        } else {

            // query the server
            Call<GetStatusResponse> call = APIManager.getInstance().gameService().status(statusId);
            call.enqueue(new Callback<GetStatusResponse>() {
                @Override
                public void onResponse(Call<GetStatusResponse> call, Response<GetStatusResponse> response) {
                    if (response.code()==200) {

                        // success: pass the status back to the screen
                        FeedItemCache.getInstance().cacheFeedItem(response.body().getEntity());
                        if (view!=null) {
                            view.renderStatus(response.body().getEntity());
                        }
                    } else {

                        // the server returned an error
                        if (view!=null) {
                            // Non-200 codes go to handleGenericError first. getStatusError is
                            // shown only if that returns false.
                            if (!view.handleGenericError(response.code(), response.errorBody())) {
                                view.getStatusError();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<GetStatusResponse> call, Throwable t) {

                    // the request failed
                    if (view!=null) {
                        view.getStatusError();
                    }
                }
            });
        }
    }

    /**
     * A new PlayerCache is created per call, and only the first player in the returned list is
     * rendered. An empty list or an error leaves the view untouched.
     */
    @Override
    public void fetchPlayer(final long playerID) {

        PlayerCache playerCache = new PlayerCache();
        playerCache.getPlayer(playerID, new PlayerCache.GetPlayersResponse() {
            @Override
            public void getPlayersSuccess(List<Player> players) {
                if (players.size() > 0) {

                    Player player = players.get(0);

                    // pass the player back to the view
                    if (view != null) {
                        view.renderPlayer(player);
                    }
                }
            }

            @Override
            public void getPlayersError() {

            }
        });
    }

    @Override
    public void shareStatus(final long statusId) {

        entityPresenter.shareEntity(statusId, view);
    }

    /**
     * Example: with both counters at 0, the check 0 <= 0 passes and requests becomes 1. A second
     * call before the reply sees 1 <= 0 and is dropped silently. Once onResponse or onFailure
     * raises responses to 1, the next call goes through.
     */
    @Override
    public void fetchComments(final long statusId, int batchSize) {

        // only one comments request in flight at a time
        if (numFetchCommentsRequests<=numFetchCommentsResponses) {
            numFetchCommentsRequests++;
            // The stored cursor is a Number, so it is converted to the Double that entityComments
            // takes. It stays null when no page has been read yet.
            Double paginator = null;
            if (commentsPaginator!=null) {
                paginator = commentsPaginator.doubleValue();
            }
            Call<GetCommentsResponse> call = APIManager.getInstance().gameService().entityComments(statusId, batchSize, paginator);
            call.enqueue(new Callback<GetCommentsResponse>() {
                @Override
                public void onResponse(Call<GetCommentsResponse> call, Response<GetCommentsResponse> response) {

                    // This is incremented before the status check, so an error reply also frees
                    // the slot for the next fetch.
                    numFetchCommentsResponses++;
                    if (response.code() == 200) {

                        // The cursor is advanced and players are fetched only inside this check.
                        // With a null view, the next fetch reuses the old cursor.
                        if (view != null) {

                            // pass the comments back to the screen
                            GetCommentsResponse.Comments comments = response.body().getComments();
                            List<Comment> commentList = comments.getItems();

                            boolean endReached = false;
                            // A null paginator marks the last page. endReached tells the view to
                            // stop asking, and the cursor is set to 0.
                            if (comments.getPaginator() != null) {
                                commentsPaginator = comments.getPaginator();
                            } else {
                                commentsPaginator = 0;
                                endReached = true;
                            }
                            view.addComments(commentList, endReached);

                            // get the players for the comments
                            fetchPlayers(playerIdsFromComments(commentList));
                        }
                    }
                }

                @Override
                public void onFailure(Call<GetCommentsResponse> call, Throwable t) {
                    // A transport failure also counts as a response; without this increment, every
                    // later fetchComments call would be refused.
                    numFetchCommentsResponses++;
                }
            });
        }
    }

    /**
     * Returns one id per comment in the same order, keeping duplicates when a player wrote several
     * comments. An empty list gives an empty list.
     */
    private List<Long> playerIdsFromComments(List<Comment> comments) {

        ArrayList<Long> playerIds = new ArrayList<>();
        for (Comment comment : comments) {
            playerIds.add(comment.getPlayerId());
        }
        return playerIds;
    }

    /**
     * Uses a fresh PlayerCache per call and hands the whole resolved list to the view in one
     * updatePlayers call.
     */
    public void fetchPlayers(List<Long> playerIDs) {
        new PlayerCache().getPlayers(playerIDs, new PlayerCache.GetPlayersResponse() {
            @Override
            public void getPlayersSuccess(List<Player> players) {
                if (view != null) {
                    view.updatePlayers(players);
                }
            }
        });
    }

    /**
     * The comment text is sent as-is in AddCommentParams. On a 200 the view receives the comment
     * object returned by the server, not the local text. With a null view the reply is dropped.
     */
    @Override
    public void postComment(final long entityId, String commentText) {

        Call<AddCommentResponse> call = APIManager.getInstance().gameService().addEntityComment(entityId, new AddCommentParams(commentText));
        call.enqueue(new Callback<AddCommentResponse>() {
            @Override
            public void onResponse(Call<AddCommentResponse> call, Response<AddCommentResponse> response) {
                if (view!=null) {
                    // A non-200 response goes to handleGenericError first, and to
                    // postCommentFailed when that does not handle it.
                    if (response.code()==200) {
                        view.addUserComment(response.body().getComment());
                    } else {
                        if (!view.handleGenericError(response.code(), response.errorBody())) {
                            view.postCommentFailed();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<AddCommentResponse> call, Throwable t) {
                if (view!=null) {
                    view.postCommentFailed();
                }

            }
        });
    }

    /**
     * Success is exactly 201. The cached like flag is set only after the server confirms, so
     * nothing needs undoing on failure.
     */
    @Override
    public void likeStatus(final long statusId) {

        // start by logging analytics
        AnalyticsManager.getInstance().logEvent("Like_entity");
        Call<ResponseBody> call = APIManager.getInstance().gameService().likeEntity(statusId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Updating FeedItemCache keeps a cached copy of this status consistent with the
                // server when it is rendered later from the cache.
                if (response.code() == 201) {
                    FeedItemCache.getInstance().setFeedItemLike(statusId, true);
                    if (view!=null) {
                        view.likeStatusSuccess();
                    }
                } else {
                    if (view!=null) {
                        if (!view.handleGenericError(response.code(), response.errorBody())) {
                            view.likeStatusFailed();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (view!=null) {
                    view.likeStatusFailed();
                }
            }
        });
    }

    /**
     * Success is exactly 204. Only then is the cached like flag cleared.
     */
    @Override
    public void unlikeStatus(final long statusId) {

        // start by logging analytics
        AnalyticsManager.getInstance().logEvent("Unlike_entity");
        Call<ResponseBody> call = APIManager.getInstance().gameService().unlikeEntity(statusId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 204) {
                    FeedItemCache.getInstance().setFeedItemLike(statusId, false);
                    if (view!=null) {
                        view.unlikeStatusSuccess();
                    }
                } else {
                    if (view!=null) {
                        if (!view.handleGenericError(response.code(), response.errorBody())) {
                            view.unlikeStatusFailed();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (view!=null) {
                    view.unlikeStatusFailed();
                }
            }
        });
    }

    /**
     * Success is exactly 201, after which the cached favourite flag is set. The view callbacks use
     * the star naming.
     */
    @Override
    public void favStatus(final long statusId) {

        // start by logging analytics
        AnalyticsManager.getInstance().logEvent("Favourite_entity");
        Call<ResponseBody> call = APIManager.getInstance().gameService().favoriteEntity(statusId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 201) {
                    FeedItemCache.getInstance().setFeedItemFavorite(statusId, true);
                    if (view!=null) {
                        view.starStatusSuccess();
                    }
                } else {
                    if (view!=null) {
                        if (!view.handleGenericError(response.code(), response.errorBody())) {
                            view.starStatusFailed();
                        }
                    }
                }

                // This runs after both branches and closes the streamed body so its connection is
                // released.
                if (response.body()!=null) {
                    response.body().close();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (view!=null) {
                    view.starStatusFailed();
                }
            }
        });
    }

    /**
     * Success is exactly 204, which clears the cached favourite flag. Any other code goes through
     * handleGenericError and then unstarStatusFailed.
     */
    @Override
    public void unfavStatus(long statusId) {

        // start by logging analytics
        AnalyticsManager.getInstance().logEvent("Unfavourite_entity");
        Call<ResponseBody> call = APIManager.getInstance().gameService().unfavoriteEntity(statusId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 204) {
                    FeedItemCache.getInstance().setFeedItemFavorite(statusId, false);
                    if (view!=null) {
                        view.unstarStatusSuccess();
                    }
                } else {
                    if (view!=null) {
                        if (!view.handleGenericError(response.code(), response.errorBody())) {
                            view.unstarStatusFailed();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (view!=null) {
                    view.unstarStatusFailed();
                }
            }
        });
    }

    /**
     * Reads the counter keyed by Constants.FTUE_SOCIAL_CONTROLS. countersPresenter delivers the
     * result to the view.
     */
    @Override
    public void getSocialFTUECounter() {

        countersPresenter.getCounter(Constants.FTUE_SOCIAL_CONTROLS, view);
    }

    /**
     * Increments the same FTUE_SOCIAL_CONTROLS counter that getSocialFTUECounter reads.
     */
    @Override
    public void incSocialFTUECounter() {

        countersPresenter.incrementCounter(Constants.FTUE_SOCIAL_CONTROLS, view);
    }

    /**
     * The status id and reason code are forwarded unchanged, and the outcome goes to this
     * presenter's view.
     */
    @Override
    public void report(long statusId, int reason) {

        reportingPresenter.report(statusId, reason, view);
    }
}
