/*
 * Combines the data, counter, reporting and entity callbacks with those of a status page. It shows
 * a feed item and its players, and adds batches of comments with a flag for whether all have been
 * added. It also reports success or failure for posting a comment, liking, unliking, starring and
 * unstarring.
 */
package com.zaltebex.drawstory.views.interfaces;

import com.zaltebex.drawstory.model.archive.comments.Comment;
import com.zaltebex.drawstory.model.archive.feed.FeedItem;
import com.zaltebex.drawstory.model.entities.Player;

import java.util.List;

public interface IStatusView extends IDataView, ICounterView, IReportingView, IEntityView {

    void renderStatus(FeedItem status);

    void getStatusError();

    void renderPlayer(Player player);

    void updatePlayers(List<Player> players);

    void addComments(List<Comment> comments, boolean allCommentsAdded);

    void addUserComment(Comment comment);

    void postCommentFailed();

    void likeStatusSuccess();

    void likeStatusFailed();

    void unlikeStatusSuccess();

    void unlikeStatusFailed();

    void starStatusSuccess();

    void starStatusFailed();

    void unstarStatusSuccess();

    void unstarStatusFailed();
}
