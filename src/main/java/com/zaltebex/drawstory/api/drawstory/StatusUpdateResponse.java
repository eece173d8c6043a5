/*
 * Holds the uri string that comes back from a status update.
 */
package com.zaltebex.drawstory.api.drawstory;

public class StatusUpdateResponse {

  public StatusUpdateResponse() { }

  private String uri;
}
