/*
 * Feed screen: mirrors IFeedAdapter's add, update, append and prepend methods, and adds failure
 * callbacks, a quick-turn result and a local-cache update.
 */
package com.zaltebex.drawstory.views.interfaces;

import com.zaltebex.drawstory.model.entities.AbstractEntity;
import com.zaltebex.drawstory.model.entities.PendingStory;
import com.zaltebex.drawstory.model.entities.Player;

import java.util.List;

public interface IFeedView extends IDataView {

    void addPendingStories(List<PendingStory> pendingStories);

    void updatePendingStories(List<PendingStory> pendingStories);

    void fetchPendingStoriesFailed();

    /**
     * since travels alongside the cached items.
     */
    void updateFeedViaLocalCache(List<AbstractEntity> feedItems, String since);

    void appendFeedItems(List<AbstractEntity> feedItems);

    void prependFeedItems(List<AbstractEntity> feedItems);

    void fetchFeedFailed();

    void fetchQuickTurnSuccess(PendingStory pendingStory);

    /**
     * Unlike the feed's other failure callbacks, this one receives the Throwable.
     */
    void fetchQuickTurnError(Throwable t);

    void updatePlayers(List<Player> players);
}
