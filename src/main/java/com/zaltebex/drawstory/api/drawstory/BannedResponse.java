/*
 * Holds a ban whose fields are set once in the constructor and never changed: an int reason code,
 * the banned player's id and the time the ban lasts until.
 */
package com.zaltebex.drawstory.api.drawstory;

import java.util.Date;

public class BannedResponse {

	private int reason;
	private long playerId;
	private Date bannedUntil;

	public BannedResponse(int reason, long playerId, Date bannedUntil) {
		this.reason = reason;
		this.playerId = playerId;
		this.bannedUntil = bannedUntil;
	}

	public int getReason() {
		return reason;
	}

	public long getPlayerId() {
		return playerId;
	}

	public Date getBannedUntil() {
		return bannedUntil;
	}
}
