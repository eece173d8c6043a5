/*
 * Response of quickTurn and morePendingStories: a flat list of pending stories under items.
 */
package com.zaltebex.drawstory.api.drawstory;

import com.zaltebex.drawstory.model.entities.PendingStory;

import java.util.List;

public class MoreStoriesResponse {

	List<PendingStory> items;

	public List<PendingStory> getItems() {
		return items;
	}
}
