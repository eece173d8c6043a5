/*
 * Response of playerSearch: a page of found players and the paginator string to pass to the next
 * search call. Each player has an id, a numeric lastSeen, and a meta object with profile name, bio
 * and image.
 */
package com.zaltebex.drawstory.api.drawstory;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlayerSearchReponse {

	private List<FoundPlayer> items;
	private String paginator;

	public List<FoundPlayer> getItems() {
		return items;
	}

	public String getPaginator() {
		return paginator;
	}

	public class FoundPlayer {

		private FoundPlayerMeta meta;
		private long id;
		private long lastSeen;

		public long getId() {
			return id;
		}

		public long getLastSeen() {
			return lastSeen;
		}

		public FoundPlayerMeta getMeta() {
			return meta;
		}

		public class FoundPlayerMeta {

			@SerializedName("ds.profile.name")
			private String name;

			@SerializedName("ds.profile.bio")
			private String bio;

			/**
			 * The field is named image but binds the ds.profile.img key, unlike the img fields in
			 * the other profile classes.
			 */
			@SerializedName("ds.profile.img")
			private String image;

			public String getBio() {
				return bio;
			}

			public String getName() {
				return name;
			}

			public String getImage() {
				return image;
			}
		}
	}
}
