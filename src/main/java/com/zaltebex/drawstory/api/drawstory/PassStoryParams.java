/*
 * Holds a boxed next player id, so null is allowed.
 */
package com.zaltebex.drawstory.api.drawstory;

public class PassStoryParams {

	private Long nextPlayerId;

	public PassStoryParams(Long nextPlayerId) {
		this.nextPlayerId = nextPlayerId;
	}
}
