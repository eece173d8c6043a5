/*
 * Request body for follow, giving the target player's id.
 */
package com.zaltebex.drawstory.api.drawstory;

public class FollowPlayerParams {

	private long target;

	public FollowPlayerParams(long target) {
		this.target = target;
	}
}
