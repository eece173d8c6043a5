/*
 * Finished-story screen: combines data, counter, reporting and sharing callbacks with story and
 * player rendering, comment paging and posting, and success and failure pairs for liking and
 * starring.
 */
package com.zaltebex.drawstory.views.interfaces;

import com.zaltebex.drawstory.model.archive.comments.Comment;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.model.entities.Story;

import java.util.List;

public interface ICompletedStoryView extends IDataView, ICounterView, IReportingView, IEntityView {

    void renderStory(Story story);

    void fetchStoryFailed();

    void renderPlayers(List<Player> players);

    /**
     * allCommentsLoaded tells the view whether any comments are left to page in.
     */
    void addComments(List<Comment> comments, boolean allCommentsLoaded);

    void addUserComment(Comment comment);

    void postCommentFailed();

    void likeStorySuccess();

    /**
     * Only likeStoryFailed carries an error code; the other failure callbacks take no arguments.
     */
    void likeStoryFailed(int errorCode);

    void unlikeStorySuccess();

    void unlikeStoryFailed();

    void starStorySuccess();

    void starStoryFailed();

    void unstarStorySuccess();

    void unstarStoryFailed();
}
