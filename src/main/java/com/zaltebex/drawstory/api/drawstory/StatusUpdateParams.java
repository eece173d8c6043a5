/*
 * Holds a status text and an image string for a status update, fixed at construction.
 */
package com.zaltebex.drawstory.api.drawstory;

public class StatusUpdateParams {

  private String status;
  private String img;

  public StatusUpdateParams(String status, String img) {
    this.status = status;
    this.img = img;
  }
}
