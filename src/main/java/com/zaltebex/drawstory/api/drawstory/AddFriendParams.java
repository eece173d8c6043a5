/*
 * Request body for sendfriendRequest, naming the invited player by id.
 */
package com.zaltebex.drawstory.api.drawstory;

public class AddFriendParams {
	private long targetId;

	public AddFriendParams(long targetId) {
		this.targetId = targetId;
	}
}
