/*
 * Response of the player socialFeed calls: feed items, lists of liked and favorited ids, and
 * paginator and since strings.
 */
package com.zaltebex.drawstory.api.drawstory;

import com.zaltebex.drawstory.model.archive.feed.FeedItem;

import java.util.List;

public class GetFeedResponse {

	private Feed feed;

	public Feed getFeed() {
		return feed;
	}

	public class Feed {

		private List<FeedItem> items;

		private List<Long> likes;

		private List<Long> favorites;

		/**
		 * Can be sent as the paginator query of the next socialFeed call to continue paging.
		 */
		private String paginator;

		private String since;

		public List<FeedItem> getItems() {
			return items;
		}

		public List<Long> getLikes() {
			return likes;
		}

		public List<Long> getFavorites() {
			return favorites;
		}

		public String getPaginator() {
			return paginator;
		}

		public String getSince() {
			return since;
		}
	}
}
