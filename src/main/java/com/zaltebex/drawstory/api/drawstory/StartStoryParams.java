/*
 * Holds the opening phrase and the next player's id for a start-story request, both set only by
 * the constructor.
 */
package com.zaltebex.drawstory.api.drawstory;

public class StartStoryParams {

  private String phrase;
  private Long nextPlayerId;

  public StartStoryParams(String phrase, Long nextPlayerId) {
    this.phrase = phrase;
    this.nextPlayerId = nextPlayerId;
  }
}
