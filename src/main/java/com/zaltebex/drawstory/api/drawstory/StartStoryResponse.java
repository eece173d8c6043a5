/*
 * Carries the id of a newly started story from the start-story reply.
 */
package com.zaltebex.drawstory.api.drawstory;

public class StartStoryResponse {

  private long storyId;

  public long getStoryId() {
    return storyId;
  }
}
