/*
 * Response of v2Friends: one page of friends and the paginator string to send for the next page.
 * Each Friend carries its id, vip and iap ints, a lastSeen string, and a nested meta object whose
 * profile name, bio and image come from dotted JSON keys.
 */
package com.zaltebex.drawstory.api.drawstory;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetFriendsResponse {

	List<Friend> items;
	String paginator;

	public String getPaginator() {
		return paginator;
	}

	public List<Friend> getItems() {
		return items;
	}


	public class Friend {

		private FriendMeta meta;
		private long id;
		private int vip;
		private int iap;
		private String lastSeen;

		public long getId() {
			return id;
		}

		public int getVip() {
			return vip;
		}

		public int getIap() {
			return iap;
		}

		public String getLastSeen() {
			return lastSeen;
		}

		public FriendMeta getMeta() {
			return meta;
		}

		public class FriendMeta {

			/**
			 * Dotted keys are single JSON property names, not nested paths, so SerializedName is
			 * needed to bind them.
			 */
			@SerializedName("ds.profile.name")
			private String name;

			@SerializedName("ds.profile.bio")
			private String bio;

			@SerializedName("ds.profile.img")
			private String img;

			public String getBio() {
				return bio;
			}

			public String getName() {
				return name;
			}

			public String getImg() {
				return img;
			}
		}
	}
}
