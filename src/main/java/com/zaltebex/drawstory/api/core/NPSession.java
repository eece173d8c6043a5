/*
 * Process-wide holder of the current keys, device and player, created eagerly; its fields are
 * public and written directly by callers.
 */
package com.zaltebex.drawstory.api.core;

public class NPSession {

	private static NPSession instance = new NPSession();

	public String apiKey;
	public String tokenKey;
	public String deviceId;
	public long playerId;
	public NPPlayer player;

	public static NPSession getInstance() {
		return instance;
	}
}
