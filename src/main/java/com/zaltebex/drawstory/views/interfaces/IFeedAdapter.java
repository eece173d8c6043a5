package com.zaltebex.drawstory.views.interfaces;

import com.zaltebex.drawstory.model.entities.AbstractEntity;
import com.zaltebex.drawstory.model.entities.PendingStory;
import com.zaltebex.drawstory.model.entities.Player;

import java.util.List;

/**
 * Feed list adapter operations. Pending stories are added or replaced apart from the feed items,
 * which can be appended after or prepended before the current ones. feedItems returns the current
 * entities, and updatePlayers refreshes player data.
 */
public interface IFeedAdapter {

    void addPendingStories(List<PendingStory> pendingStories);

    void updatePendingStories(List<PendingStory> pendingStories);

    void appendFeedItems(List<AbstractEntity> feedItems);

    void prependFeedItems(List<AbstractEntity> feedItems);

    List<AbstractEntity> feedItems();

    void updatePlayers(List<Player> players);
}
