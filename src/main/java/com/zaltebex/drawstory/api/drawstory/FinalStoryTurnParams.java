/*
 * Request body for takeFinalStoryTurn, carrying a phrase instead of StoryTurnParams.
 */
package com.zaltebex.drawstory.api.drawstory;

public class FinalStoryTurnParams {

	private String phrase;

	public FinalStoryTurnParams(String phrase) {
		this.phrase = phrase;
	}
}
