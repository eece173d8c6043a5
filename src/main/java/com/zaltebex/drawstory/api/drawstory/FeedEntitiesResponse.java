/*
 * Response of feedEntities: a list of FeedEntity wrappers, each pairing an Entity's fields with
 * like and favorite flags and its story turns. entitiesAsFeedItems turns the whole list into
 * FeedItem objects by passing each wrapper to the FeedItem constructor, keeping the server's
 * order.
 */
package com.zaltebex.drawstory.api.drawstory;

import com.zaltebex.drawstory.model.archive.feed.FeedItem;
import com.zaltebex.drawstory.model.entities.StoryTurn;

import java.util.ArrayList;
import java.util.List;

public class FeedEntitiesResponse {

	private List<FeedEntity> entities;

	public List<FeedEntity> getEntities() {
		return entities;
	}

	/**
	 * Needs entities to be non-null. An empty list yields an empty result, and three entities
	 * yield three FeedItems in the same order.
	 */
	public List<FeedItem> entitiesAsFeedItems() {
		List<FeedItem> feedItems = new ArrayList();
		for (FeedEntity feedEntity : entities) {
			feedItems.add(new FeedItem(feedEntity));
		}
		return feedItems;
	}

	/**
	 * Gson fills these fields from each entity's JSON by matching field names directly, since none
	 * carries SerializedName.
	 */
	public class Entity {
		private long id, cd, md, likes, comments, views;
		private String fd, status, type, drawingPath, uri, locale;
		private List<Long> players;

		public long getId() {
			return id;
		}

		public String getStatus() {
			return status;
		}

		public List<Long> getPlayers() {
			return players;
		}

		public String getType() {
			return type;
		}

		public long getLikes() {
			return likes;
		}

		public long getComments() {
			return comments;
		}

		public String getUri() {
			return uri;
		}

		public long getCd() {
			return cd;
		}

		public long getMd() {
			return md;
		}

		public String getFd() {
			return fd;
		}

		public String getDrawingPath() {
			return drawingPath;
		}

		public long getViews() {
			return views;
		}

		public String getLocale() {
			return locale;
		}
	}

	/**
	 * One element of the entities array; entitiesAsFeedItems hands the whole wrapper, flags and
	 * turns included, to FeedItem.
	 */
	public class FeedEntity {
		private boolean like;
		private boolean favorite;
		private Entity entity;
		private List<StoryTurn> turns;

		public boolean isLike() {
			return like;
		}

		public boolean isFavorite() {
			return favorite;
		}

		public Entity getEntity() {
			return entity;
		}

		public List<StoryTurn> getTurns() {
			return turns;
		}
	}
}
