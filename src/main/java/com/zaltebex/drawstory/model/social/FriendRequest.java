/*
 * Gson-mapped record of one friend request from the server; SerializedName maps the short JSON
 * keys onto readable fields. It has only getters. When a request is accepted, FriendRequestManager
 * copies its player id, name, image, iap, vip and Facebook id into a Player for the friend cache.
 */
package com.zaltebex.drawstory.model.social;

import com.google.gson.annotations.SerializedName;

public class FriendRequest {

	@SerializedName("cd")
	private long createdDate;

	@SerializedName("id")
	private long identifier;

	@SerializedName("pid")
	private long playerId;

	@SerializedName("tid")
	private long targetId;

	@SerializedName("iap")
	private int iap;

	@SerializedName("vip")
	private int vip;

	@SerializedName("fb_id")
	private String facebookId;
	
	@SerializedName("pn")
	private String playerName;
	
	@SerializedName("ppi")
	private String playerImageUrl;

	public long getIdentifier() {
		return this.identifier;
	}

	public long getCreatedDate() {
		return this.createdDate;
	}

	public long getPlayerId() {
		return this.playerId;
	}

	public long getTargetId() {
		return this.targetId;
	}

	public int getIap() {
		return this.iap;
	}

	public int getVip() {
		return this.vip;
	}

	public String getFacebookId() {
		return this.facebookId;
	}

	public String getPlayerName() {
		return this.playerName;
	}

	public String getPlayerImageUrl() {
		return this.playerImageUrl;
	}

}
