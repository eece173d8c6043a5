/*
 * Response of editProfile, setProfileName and setProfileImage. It nests three objects: player with
 * an id and two strings, conf with a url, and meta with followers, following, favourites and
 * outstanding counts. That meta also holds a further meta with the dotted-key profile name, image
 * and bio, so callers walk getMeta().getMeta() to reach the profile text.
 */
package com.zaltebex.drawstory.api.drawstory;

import com.google.gson.annotations.SerializedName;

public class ProfileResponse {

	private ProfileResponsePlayer player;
	private ProfileResponseConf conf;
	private ProfileResponseMeta meta;

	public ProfileResponsePlayer getPlayer() {
		return player;
	}

	public ProfileResponseConf getConf() {
		return conf;
	}

	public ProfileResponseMeta getMeta() {
		return meta;
	}

	public class ProfileResponseConf {

		private String url;

		public String getUrl() {
			return url;
		}
	}

	public class ProfileResponsePlayer {

		private String cd, ls;
		private long id;

		public String getCd() {
			return cd;
		}

		public String getLs() {
			return ls;
		}

		public long getId() {
			return id;
		}
	}

	/**
	 * Inner profile fields, reached through ProfileResponseMeta.getMeta; the dotted keys are
	 * literal property names.
	 */
	public class ProfileResponseMetaMeta {

		@SerializedName("ds.profile.name")
		private String name;

		@SerializedName("ds.profile.img")
		private String img;

		@SerializedName("ds.profile.bio")
		private String bio;

		public String getName() {
			return name;
		}

		public String getImg() {
			return img;
		}

		public String getBio() {
			return bio;
		}
	}

	public class ProfileResponseMeta {

		/**
		 * These longs default to 0 when a key is absent, so a zero count cannot be told apart from
		 * a missing one.
		 */
		private long followers, following, favourites, outstanding;
		private ProfileResponseMetaMeta meta;

		public long getOutstanding() {
			return outstanding;
		}

		public long getFollowers() {
			return followers;
		}

		public long getFollowing() {
			return following;
		}

		public long getFavourites() {
			return favourites;
		}

		public ProfileResponseMetaMeta getMeta() {
			return meta;
		}
	}

}
