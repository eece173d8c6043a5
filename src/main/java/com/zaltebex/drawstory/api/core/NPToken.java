/*
 * Token part of the sign-in reply; getTokenKey returns null when the key is absent.
 */
package com.zaltebex.drawstory.api.core;

public class NPToken {
	private String tokenKey;

	public String getTokenKey() {
		return tokenKey;
	}
}
