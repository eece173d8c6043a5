/*
 * Gson reply to anonymous sign-in, holding the player and the token; either is null if absent.
 */
package com.zaltebex.drawstory.api.core;

public class NPGenericPlayerResponse {
	private NPPlayer player;
	private NPToken token;

	public NPPlayer getPlayer() {
		return player;
	}

	public NPToken getToken() {
		return token;
	}
}
