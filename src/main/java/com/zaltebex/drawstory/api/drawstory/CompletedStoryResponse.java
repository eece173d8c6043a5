/*
 * Response of completedStory: the finished story, its list of turns, and two flags read from the
 * JSON keys favourite and like.
 */
package com.zaltebex.drawstory.api.drawstory;

import com.google.gson.annotations.SerializedName;
import com.zaltebex.drawstory.model.archive.stories.Story;
import com.zaltebex.drawstory.model.entities.StoryTurn;

import java.util.List;

public class CompletedStoryResponse {

	private List<StoryTurn> turns;
	private Story story;

	/**
	 * The JSON key differs from the field name, so Gson needs this mapping; without it the flag
	 * would stay false.
	 */
	@SerializedName("favourite")
	private boolean isFavourite;

	@SerializedName("like")
	private boolean isLike;

	public List<StoryTurn> getTurns() {
		return turns;
	}

	public Story getStory() {
		return story;
	}

	public boolean isFavourite() { return isFavourite; }

	public boolean isLike() { return isLike; }
}
