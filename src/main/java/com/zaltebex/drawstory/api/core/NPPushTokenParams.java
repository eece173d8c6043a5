/*
 * Gson request body for registerPushToken, a single pushToken field.
 */
package com.zaltebex.drawstory.api.core;

public class NPPushTokenParams {
	private String pushToken;

	public NPPushTokenParams(String pushToken) {
		this.pushToken = pushToken;
	}
}
