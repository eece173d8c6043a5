/*
 * Declares the actions on one completed story, each keyed by its ID: loading it and a batch of
 * comments, liking, commenting, sharing, favouriting and reporting with an int reason, plus reads
 * and increments of named counters.
 */
package com.zaltebex.drawstory.presenters.interfaces;

public interface ICompletedStoryPresenter {

    void fetchStory(long storyId);

    void fetchComments(long storyId, int batchSize);

    void likeStory(long storyId);

    void unlikeStory(long storyId);

    void postComment(long storyId, String comment);

    void shareStory(long storyId);

    void favStory(long storyId);

    void unfavStory(long storyId);

    void report(long storyId, int reason);


    void getFirstStoryCounter();
    void incFirstStoryCounter();

    void getSocialFTUECounter();
    void incSocialFTUECounter();

    void getCounter(String id);
    void incCounter(String id);
}
