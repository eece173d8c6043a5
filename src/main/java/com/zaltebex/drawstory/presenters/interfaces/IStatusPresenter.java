/*
 * Declares the actions on one status, each keyed by its ID: loading it, its author and a batch of
 * comments, liking, commenting, sharing, favouriting, reporting with an int reason, and a social
 * FTUE counter.
 */
package com.zaltebex.drawstory.presenters.interfaces;

public interface IStatusPresenter {

    void fetchStatus(long statusId);

    void fetchPlayer(long userId);

    void fetchComments(long statusId, int batchSize);

    void likeStatus(long statusId);

    void unlikeStatus(long statusId);

    void postComment(long statusId, String comment);

    void shareStatus(long statusId);

    void favStatus(long statusId);

    void unfavStatus(long statusId);

    void report(long statusId, int reason);

    void getSocialFTUECounter();

    void incSocialFTUECounter();
}
