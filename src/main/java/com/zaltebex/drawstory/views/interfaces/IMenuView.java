/*
 * Declares the menu screen's callbacks for a fetched story turn or a fetched completed story, each
 * with a failure counterpart, on top of ICounterView's callbacks.
 */
package com.zaltebex.drawstory.views.interfaces;

import com.zaltebex.drawstory.api.drawstory.CompletedStoryResponse;
import com.zaltebex.drawstory.api.drawstory.GetStoryResponse;

public interface IMenuView extends ICounterView {

    void launchStoryTurnViewFromPush(GetStoryResponse storyResponse);

    void failedToFetchStoryTurn();

    void launchCompletedStoryFromPush(CompletedStoryResponse completedStoryResponse);

    void failedToFetchCompletedStory();
}
