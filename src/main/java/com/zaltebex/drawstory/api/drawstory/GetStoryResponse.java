/*
 * Response of story: the story itself and the turn stored under previousTurn.
 */
package com.zaltebex.drawstory.api.drawstory;

import com.zaltebex.drawstory.model.archive.stories.Story;
import com.zaltebex.drawstory.model.entities.StoryTurn;

public class GetStoryResponse {

	private Story story;
	private StoryTurn previousTurn;

	public Story getStory() {
		return story;
	}

	public StoryTurn getPreviousTurn() {
		return previousTurn;
	}
}
