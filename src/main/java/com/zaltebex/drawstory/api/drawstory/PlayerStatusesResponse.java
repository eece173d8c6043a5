/*
 * Wraps a page of FeedItem statuses under a status key, with a numeric paginator for the following
 * page.
 */
package com.zaltebex.drawstory.api.drawstory;

import com.zaltebex.drawstory.model.archive.feed.FeedItem;

import java.util.ArrayList;

public class PlayerStatusesResponse {

	private PlayerStatuses status;

	public PlayerStatuses getStatus() {
		return status;
	}

	public class PlayerStatuses {

		private ArrayList<FeedItem> items;

		private Number paginator;

		public ArrayList<FeedItem> getItems() {
			return items;
		}

		public Number getPaginator() {
			return paginator;
		}
	}
}
