/*
 * Compile-time feature switches, both off; readers inline these values, so changing one needs
 * those readers recompiled.
 */
package com.zaltebex.drawstory.constants;

public class FeaturesConfig {

  /* Feature flags */
  public static final boolean ALLOW_OTHER_PLAYER_FEED = false;
  public static final boolean ALLOW_PLAYER_FEED = false;
}
