/*
 * Holds one image request for ImageAsyncTaskHelper and ImageAsyncTask. A null or non-positive
 * cornerRadius means the task does no rounding, and the margin is read only on the Picasso path.
 */
package com.zaltebex.drawstory.tasks;

public class ImageAsyncTaskParams {

  private String url;
  private int cache;
  private int width;
  private int height;
  private Integer cornerRadius;
  private int margin;

  public ImageAsyncTaskParams(String pUrl, int pCache, int pWidth, int pHeight, Integer pCornerRadius, int pMargin) {
    url = pUrl;
    cache = pCache;
    width = pWidth;
    height = pHeight;
    cornerRadius = pCornerRadius;
    margin = pMargin;
  }

  public String getUrl() {
    return url;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public Integer getCornerRadius() {
    return cornerRadius;
  }

  public int getCache() {
    return cache;
  }

  public int getMargin() {
    return margin;
  }

}
