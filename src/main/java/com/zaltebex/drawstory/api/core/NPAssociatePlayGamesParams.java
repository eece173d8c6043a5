/*
 * Gson request body for associatePlayGames, a single token field.
 */
package com.zaltebex.drawstory.api.core;

public class NPAssociatePlayGamesParams {
	private String token;

	public NPAssociatePlayGamesParams(String token) {
		this.token = token;
	}
}
