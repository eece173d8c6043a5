/*
 * Drives the screen for a finished story by answering view requests from the story cache or the
 * game service and reporting each outcome through callbacks on the view. Story loading, comment
 * paging, comment posting and the like and favourite toggles each enqueue one asynchronous call,
 * and its callback turns an HTTP status into a success or failure method on the view. Comment
 * pages share a cursor and a pair of request and response counts that allow one page fetch at a
 * time. Sharing, counters and reporting go to helper presenters along with this view.
 */
package com.zaltebex.drawstory.presenters.implementations;

import com.google.gson.Gson;
import com.zaltebex.drawstory.api.APIManager;
import com.zaltebex.drawstory.api.drawstory.AddCommentParams;
import com.zaltebex.drawstory.api.drawstory.AddCommentResponse;
import com.zaltebex.drawstory.api.drawstory.CompletedStoryResponse;
import com.zaltebex.drawstory.api.drawstory.GetCommentsResponse;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.analytics.AnalyticsManager;
import com.zaltebex.drawstory.model.archive.comments.Comment;
import com.zaltebex.drawstory.model.archive.player.PlayerCache;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.model.entities.Story;
import com.zaltebex.drawstory.model.entities.StoryCache;
import com.zaltebex.drawstory.model.entities.StoryTurn;
import com.zaltebex.drawstory.presenters.interfaces.ICompletedStoryPresenter;
import com.zaltebex.drawstory.views.interfaces.ICompletedStoryView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Presenter for a finished story. It renders the story from the cache, or the server on a miss,
 * pages its comments, and sends like, unlike, favourite and unfavourite requests. Every view
 * callback is skipped while view is null.
 */
public class CompletedStoryPresenter implements ICompletedStoryPresenter {
    /**
     * Target of every callback. It is assigned only in the constructor and is also handed to the
     * entity, counters and reporting helpers as their listener.
     */
    private ICompletedStoryView view;
    private EntityPresenter entityPresenter;
    private CountersPresenter countersPresenter;
    private ReportingPresenter reportingPresenter;
    /**
     * Works with numFetchCommentsRequests as an in-flight guard, since each reply or failure bumps
     * this count. Example: after one call with no reply yet the counts are 1 and 0, so a second
     * call is dropped; once the reply lands both are 1 and the next call goes through.
     */
    private int numFetchCommentsResponses;
    private int numFetchCommentsRequests;
    /**
     * Server cursor for the next comment page. It is null until the first page arrives, then holds
     * the last paginator received, or 0 once a page comes back without one.
     */
    private Number commentsPaginator;

    public CompletedStoryPresenter (ICompletedStoryView view) {
        this.view = view;
        numFetchCommentsResponses = 0;
        numFetchCommentsRequests = 0;
        entityPresenter = new EntityPresenter();
        countersPresenter = new CountersPresenter();
        reportingPresenter = new ReportingPresenter();
    }

    @Override
    public void fetchStory(long storyId) {
        // The cache is consulted first. On a miss (a story opened from a push) it is fetched,
        // cached and rendered.
        Story story = StoryCache.getInstance().cachedStory(storyId);
        // A cached story with no view attached does nothing and does not fall through to a fetch.
        if (story != null && view != null) {
            view.renderStory(story);
        } else if (story == null) {
            fetchCompletedStory(storyId);
        }
    }

    /**
     * Loads the story from the server, converts it to the entity form the cache holds, caches it
     * and renders it. Only status 200 counts as success.
     */
    private void fetchCompletedStory(long storyId) {
        Call<CompletedStoryResponse> call = APIManager.getInstance().gameService().completedStory(storyId);
        call.enqueue(new Callback<CompletedStoryResponse>() {
            @Override
            public void onResponse(Call<CompletedStoryResponse> call, Response<CompletedStoryResponse> response) {
                if (response.code() == 200) {
                    com.zaltebex.drawstory.model.archive.stories.Story s = response.body().getStory();
                    Gson gson = new Gson();
                    // The entity keeps dates as strings and turns and players as JSON text, so
                    // those values are converted here, while the like flag comes from the response
                    // body rather than the story.
                    Story story = new Story(null, s.getId(), String.valueOf(s.getCd()), String.valueOf(s.getMd()),
                            String.valueOf(s.getFd()), s.getLikes(), s.getLocale(), gson.toJson(response.body().getTurns()),
                            gson.toJson(s.getPlayers()), s.getType(), response.body().isLike());
                    // Caching before rendering means a later fetchStory for this id is served from
                    // the cache without a request.
                    StoryCache.getInstance().cacheStories(Collections.singletonList(story));
                    if (view != null) {
                        view.renderStory(story);
                    }
                } else if (view != null && !view.handleGenericError(response.code(), response.errorBody())) {
                    view.fetchStoryFailed();
                }
            }

            @Override
            public void onFailure(Call<CompletedStoryResponse> call, Throwable t) {
                // A transport failure has no status code, so handleGenericError is skipped.
                if (view != null) {
                    view.fetchStoryFailed();
                }
            }
        });
    }

    @Override
    public void shareStory(long storyId) {
        entityPresenter.shareEntity(storyId, view);
    }

    @Override
    public void fetchComments(long storyId, int batchSize) {
        // only one comments request in flight at a time
        if (numFetchCommentsRequests <= numFetchCommentsResponses) {
            numFetchCommentsRequests++;
            // Before the first page the paginator argument is null.
            Double paginator = (commentsPaginator != null) ? commentsPaginator.doubleValue() : null;
            Call<GetCommentsResponse> call = APIManager.getInstance().gameService().entityComments(storyId, batchSize, paginator);
            call.enqueue(new Callback<GetCommentsResponse>() {
                @Override
                public void onResponse(Call<GetCommentsResponse> call, Response<GetCommentsResponse> response) {
                    // Counted before any check, so a non-200 reply or a missing view still
                    // releases the guard.
                    numFetchCommentsResponses++;
                    // On a non-200 reply the cursor is left as it was, so the next call asks for
                    // the same page again.
                    if (response.code() == 200 && view != null) {
                        GetCommentsResponse.Comments comments = response.body().getComments();
                        List<Comment> items = comments.getItems();
                        boolean allLoaded = false;
                        if (comments.getPaginator() != null) {
                            commentsPaginator = comments.getPaginator();
                        } else {
                            // A reply without a paginator marks the end of the list. The cursor
                            // becomes 0, so any later call sends 0.0 rather than null.
                            commentsPaginator = 0;
                            allLoaded = true;
                        }
                        view.addComments(items, allLoaded);
                        // Each author on the new page is looked up once so the view can show their
                        // details.
                        fetchPlayers(playerIdsFromComments(items));
                    }
                }

                @Override
                public void onFailure(Call<GetCommentsResponse> call, Throwable t) {
                    // Failures also count as responses, so one network error does not block paging
                    // for good.
                    numFetchCommentsResponses++;
                }
            });
        }
    }

    @Override
    public void postComment(long storyId, String comment) {
        // Only status 200 adds a comment to the view, and what is added is the comment object the
        // server returns, not the text that was sent.
        Call<AddCommentResponse> call = APIManager.getInstance().gameService().addEntityComment(storyId, new AddCommentParams(comment));
        call.enqueue(new Callback<AddCommentResponse>() {
            @Override
            public void onResponse(Call<AddCommentResponse> call, Response<AddCommentResponse> response) {
                if (view != null) {
                    if (response.code() == 200) {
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
                if (view != null) {
                    view.postCommentFailed();
                }
            }
        });
    }

    /**
     * Collects the distinct player ids of the turns in first-seen order, and the contains check
     * makes this quadratic in the number of turns. Example: turns by players 5, 7, 5 give [5, 7],
     * and an empty list gives an empty list.
     */
    protected List<Long> playerIdsFromStoryTurns(List<StoryTurn> storyTurns) {
        ArrayList<Long> playerIds = new ArrayList<Long>();
        for (StoryTurn storyTurn : storyTurns) {
            if (!playerIds.contains(storyTurn.getPlayerId())) {
                playerIds.add(storyTurn.getPlayerId());
            }
        }
        return playerIds;
    }

    /**
     * Applies the same deduplication to comment authors, so an empty page yields an empty list.
     */
    protected List<Long> playerIdsFromComments(List<Comment> comments) {
        ArrayList<Long> playerIds = new ArrayList<Long>();
        for (Comment comment : comments) {
            if (!playerIds.contains(comment.getPlayerId())) {
                playerIds.add(comment.getPlayerId());
            }
        }
        return playerIds;
    }

    /**
     * A new PlayerCache is built on each call. Only getPlayersSuccess is implemented here, and it
     * renders the players when a view is attached.
     */
    public void fetchPlayers(List<Long> playerIds) {
        new PlayerCache().getPlayers(playerIds, new PlayerCache.GetPlayersResponse() {
            @Override
            public void getPlayersSuccess(List<Player> players) {
                if (view != null) {
                    view.renderPlayers(players);
                }
            }
        });
    }

    @Override
    public void likeStory(long storyId) {

        // The event is logged before the request is sent, so it is recorded whether or not the
        // like succeeds.
        AnalyticsManager.getInstance().logEvent("Like_entity");

        // fire off a like story request
        Call<ResponseBody> call = APIManager.getInstance().gameService().likeEntity(storyId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A like counts as done only on 201, and any other status, including 200, takes
                // the error path.
                if (response.code() == 201) {
                    if (view != null) {
                        view.likeStorySuccess();
                    }
                } else {
                    if (view != null && !view.handleGenericError(response.code(), response.errorBody())) {
                        view.likeStoryFailed(response.code());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (view != null) {
                    // -1 is passed because no status code exists, which lets the view tell a
                    // network failure from an HTTP error.
                    view.likeStoryFailed(-1);
                }
            }
        });
    }

    @Override
    public void unlikeStory(long storyId) {
        AnalyticsManager.getInstance().logEvent("Unlike_entity");

        // fire off an unlike story request
        Call<ResponseBody> call = APIManager.getInstance().gameService().unlikeEntity(storyId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Unliking succeeds only on 204, and its failure callback carries no status code.
                if (response.code() == 204) {
                    if (view != null) {
                        view.unlikeStorySuccess();
                    }
                } else {
                    if (view != null && !view.handleGenericError(response.code(), response.errorBody())) {
                        view.unlikeStoryFailed();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (view != null) {
                    view.unlikeStoryFailed();
                }

            }
        });

    }

    @Override
    public void favStory(long storyId) {
        AnalyticsManager.getInstance().logEvent("Favourite_entity");

        // fire off a fav story request
        Call<ResponseBody> call = APIManager.getInstance().gameService().favoriteEntity(storyId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Mirrors likeStory, with 201 as the success status and the star callbacks on the
                // view.
                if (response.code() == 201) {
                    if (view != null) {
                        view.starStorySuccess();
                    }
                } else {
                    if (view != null && !view.handleGenericError(response.code(), response.errorBody())) {
                        view.starStoryFailed();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (view != null) {
                    view.starStoryFailed();
                }
            }
        });
    }

    @Override
    public void unfavStory(long storyId) {
        AnalyticsManager.getInstance().logEvent("Unfavourite_entity");

        // fire off a unfav story request
        Call<ResponseBody> call = APIManager.getInstance().gameService().unfavoriteEntity(storyId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // 204 is the only success status for unfavouriting.
                if (response.code() == 204) {
                    if (view != null) {
                        view.unstarStorySuccess();
                    }
                } else {
                    if (view != null && !view.handleGenericError(response.code(), response.errorBody())) {
                        view.unstarStoryFailed();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (view != null) {
                    view.unstarStoryFailed();
                }
            }
        });
    }

    @Override
    public void getCounter(String counter) {
        // The view is passed as the counter listener, so results arrive through its counter
        // callbacks and not through this presenter.
        countersPresenter.getCounter(counter, view);
    }


    @Override
    public void incCounter(String counter) {
        countersPresenter.incrementCounter(counter, view);
    }

    /**
     * These FTUE helpers fix the counter name to a constant and otherwise behave like getCounter
     * and incCounter.
     */
    @Override
    public void getFirstStoryCounter() { countersPresenter.getCounter(Constants.FTUE_FIRST_STORY, view); }

    @Override
    public void incFirstStoryCounter() { countersPresenter.incrementCounter(Constants.FTUE_FIRST_STORY, view); }

    @Override
    public void getSocialFTUECounter() { countersPresenter.getCounter(Constants.FTUE_SOCIAL_CONTROLS, view); }

    @Override
    public void incSocialFTUECounter() { countersPresenter.incrementCounter(Constants.FTUE_SOCIAL_CONTROLS, view); }

    @Override
    public void report(long storyId, int reason) {
        // The view goes along with the report, so ReportingPresenter makes the result callbacks.
        reportingPresenter.report(storyId, reason, view);
    }

}
