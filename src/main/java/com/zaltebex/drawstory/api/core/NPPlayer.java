/*
 * Player as Gson reads it; the auths_facebook key is mapped onto authsFacebook, and missing keys
 * stay 0 or false.
 */
package com.zaltebex.drawstory.api.core;

import com.google.gson.annotations.SerializedName;

public class NPPlayer {
	private long id;
	@SerializedName("auths_facebook")
	private boolean authsFacebook;

	public long getId() {
		return id;
	}

	public boolean getAuthsFacebook() {
		return authsFacebook;
	}
}
