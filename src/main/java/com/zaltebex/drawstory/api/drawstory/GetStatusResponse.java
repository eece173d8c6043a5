/*
 * Response of status: one entity read directly as a FeedItem.
 */
package com.zaltebex.drawstory.api.drawstory;

import com.zaltebex.drawstory.model.archive.feed.FeedItem;

public class GetStatusResponse {

	private FeedItem entity;

	public FeedItem getEntity() {
		return entity;
	}
}
