/*
 * Enumerates the ban reasons, pairs each with an integer code and maps codes back to constants.
 */
package com.zaltebex.drawstory.constants;

public enum BannedReason {

  GENERIC(1),
  LANGUAGE(2),
  PICTURES(3),
  BULLYING(4);

  private int value;

  BannedReason(int value) {
    this.value = value;
  }

  public int getValue() {
    return this.value;
  }

  /**
   * Any code outside 1 to 4, such as 0 or 99, falls back to GENERIC, so this never returns null,
   * and reason(x.getValue()) returns x for every constant.
   */
  public static BannedReason reason(int code) {
    BannedReason reason;
    switch (code) {
      case 1:
        reason = BannedReason.GENERIC;
        break;
      case 2:
        reason = BannedReason.LANGUAGE;
        break;
      case 3:
        reason = BannedReason.PICTURES;
        break;
      case 4:
        reason = BannedReason.BULLYING;
        break;
      default:
        reason = BannedReason.GENERIC;
    }

    return reason;
  }
}
