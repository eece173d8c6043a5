/*
 * Response of pendingStories. The list sits one level down, under pendingStories.items, unlike the
 * top-level items of MoreStoriesResponse.
 */
package com.zaltebex.drawstory.api.drawstory;

import com.zaltebex.drawstory.model.entities.PendingStory;

import java.util.List;

public class PendingStoriesResponse {

	private PendingStories pendingStories;

	public PendingStories getPendingStories() {
		return pendingStories;
	}

	public class PendingStories {

		List<PendingStory> items;

		public List<PendingStory> getItems() {
			return items;
		}
	}
}
