/*
 * Holds one story turn to send: a phrase, a drawing string and a boxed next-player id that may be
 * null, all set by the constructor.
 */
package com.zaltebex.drawstory.api.drawstory;

public class StoryTurnParams {

  private String phrase;
  private String drawing;
  private Long nextPlayerId;

  public StoryTurnParams(String phrase, String drawing, Long nextPlayerId) {
    this.phrase = phrase;
    this.drawing = drawing;
    this.nextPlayerId = nextPlayerId;
  }
}
