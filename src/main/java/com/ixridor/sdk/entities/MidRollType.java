package com.ixridor.sdk.entities;

/**
 * Class that define type of calculations when it comes for triggering of the requests.
 */
public enum MidRollType {
  /**
   * When trigger point is calculated with interval of seconds.
   */
  EVERY_X_SECONDS(1, "EveryXSeconds"),
  /**
   * When trigger point is a fixed time in seconds.
   */
  FIXED(2, "FixedTimeInSeconds"),
  /**
   * When trigger point is a fixed time in percentage of the duration.
   */
  PERCENTAGE(3, "FixedTimeInPercentage"),
  /**
   * When trigger point is calculated with interval of cue points.
   */
  EVERY_X_CUE_POINTS(4, "EveryXCuePoints"),
  /**
   * When trigger points are fixed cue points.
   */
  CUE_POINT(5, "FixedCuePoints");

  private final int value;
  private final String type;

  MidRollType(final int value, final String type) {
    this.type = type;
    this.value = value;
  }

  /**
   * Unknown codes return null rather than a default value, so callers must check the result.
   */
  public static MidRollType parse(final int val) {
    switch (val) {
      case 1:
        return EVERY_X_SECONDS;
      case 2:
        return FIXED;
      case 3:
        return PERCENTAGE;
      case 5:
        return CUE_POINT;
      case 4:
        return EVERY_X_CUE_POINTS;
      default:
        return null;
    }
  }

  /**
   * Matching is exact and case-sensitive against the type strings, and unknown strings return
   * null. A null argument throws NullPointerException, because equals is called on it.
   */
  public static MidRollType parse(final String type) {
    if (type.equals(FIXED.getType())) {
      return FIXED;
    }
    if (type.equals(EVERY_X_SECONDS.getType())) {
      return EVERY_X_SECONDS;
    }
    if (type.equals(PERCENTAGE.getType())) {
      return PERCENTAGE;
    }
    if (type.equals(CUE_POINT.getType())) {
      return CUE_POINT;
    }
    if (type.equals(EVERY_X_CUE_POINTS.getType())) {
      return EVERY_X_CUE_POINTS;
    }
    return null;
  }

  public String getType() {
    return type;
  }

  public int getValue() {
    return value;
  }
}
