/*
 * Response of follow, holding the source and target ids the server returns.
 */
package com.zaltebex.drawstory.api.drawstory;

public class FollowPlayerResponse {

	private long source, target;

	public long getSource() {
		return source;
	}

	public long getTarget() {
		return target;
	}
}
