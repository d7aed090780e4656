package com.ixridor.sdk.entities;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that stores information about which urls to call and on which show type time.
 */
public class AdShowRule implements Comparable<AdShowRule> {
  /**
   * Error message that will be thrown to exception when creating associated entity.
   */
  public static final String URL_ERROR = "Url is mandatory";
  /**
   * Time to show is set only for mid rolls.
   */
  long timeToShow = -1;
  Type showType;
  List<String> ruleUrls;
  int createIndex;

  private AdShowRule() {
    // required to hide
  }

  /**
   * Generates end roll rule.
   *
   * @param callId      The urls of the rule, empty ones are skipped
   * @param createIndex to determinate which was created first.
   * @return AdShowRule
   * @throws IllegalArgumentException when url is empty
   */
  public static AdShowRule createEndRule(final int createIndex, final String... callId) {
    // A null or empty array is rejected before filtering. After filtering, an array of only empty
    // or null strings, such as ("", null), is also rejected.
    if (callId == null) {
      throw new IllegalArgumentException(URL_ERROR);
    }

    if (callId.length == 0) {
      throw new IllegalArgumentException(URL_ERROR);
    }

    final List<String> callIds = new ArrayList<String>();
    for (final String call : callId) {
      // Empty and null urls are dropped, so the rule keeps only non-empty urls in their given
      // order.
      if (!TextUtils.isEmpty(call)) {
        callIds.add(call);
      }
    }

    if (callIds.size() == 0) {
      throw new IllegalArgumentException(URL_ERROR);
    }

    // End rules always store -1 as their time to show.
    return new AdShowRule(createIndex, Type.END, -1, callIds);
  }

  /**
   * Generates mid roll rule which will be triggered after it reaches the desired time.
   *
   * @param callId      The urls of the rule, empty ones are skipped
   * @param timeMils    time in millis when AdShowRule it will be triggered.
   * @param createIndex to determinate which was created first.
   * @return AdShowRule
   * @throws IllegalArgumentException when url is empty or time is not higher than 0
   */
  public static AdShowRule createMidRule(final int createIndex, final long timeMils, final String... callId) {
    if (callId == null) {
      throw new IllegalArgumentException(URL_ERROR);
    }

    if (callId.length == 0) {
      throw new IllegalArgumentException(URL_ERROR);
    }
    // Mid rules need a positive time. Start and end rules store -1 instead.
    if (timeMils <= 0) {
      throw new IllegalArgumentException("Time when to show the ad is mandatory and should be higher than 0");
    }

    final List<String> callIds = new ArrayList<String>();
    for (final String call : callId) {
      if (!TextUtils.isEmpty(call)) {
        callIds.add(call);
      }
    }

    if (callIds.size() == 0) {
      throw new IllegalArgumentException(URL_ERROR);
    }
    return new AdShowRule(createIndex, Type.MID, timeMils, callIds);
  }

  /**
   * Generates start roll rule.
   *
   * @param callId      The urls of the rule, empty ones are skipped
   * @param createIndex to determinate which was created first.
   * @return AdShowRule
   * @throws IllegalArgumentException when url is empty
   */
  public static AdShowRule createStartRule(final int createIndex, final String... callId) {
    if (callId == null) {
      throw new IllegalArgumentException(URL_ERROR);
    }

    if (callId.length == 0) {
      throw new IllegalArgumentException(URL_ERROR);
    }

    final List<String> callIds = new ArrayList<String>();
    for (final String call : callId) {
      if (!TextUtils.isEmpty(call)) {
        callIds.add(call);
      }
    }

    if (callIds.size() == 0) {
      throw new IllegalArgumentException(URL_ERROR);
    }

    return new AdShowRule(createIndex, Type.START, -1, callIds);
  }

  public int getCreateIndex() {
    return createIndex;
  }

  public List<String> getRuleUrls() {
    return ruleUrls;
  }

  public Type getShowType() {
    return showType;
  }

  public long getTimeToShow() {
    return timeToShow;
  }

  /**
   * Rules sort by type, START (0) then MID (1) then END (2). Mid rules sort by time ascending, and
   * equal times or other types fall back to createIndex. For example, MID at 5000 with index 2
   * sorts before MID at 8000 with index 1.
   */
  @Override
  public int compareTo(final AdShowRule rule) {
    if (getShowType() == rule.getShowType()) {
      if (getShowType() == Type.MID) {
        if (getTimeToShow() > rule.getTimeToShow()) {
          return 1;
        }

        if (getTimeToShow() < rule.getTimeToShow()) {
          return -1;
        }
      }

      if (getCreateIndex() > rule.getCreateIndex()) {
        return 1;
      }

      if (getCreateIndex() < rule.getCreateIndex()) {
        return -1;
      }

      return 0;
    } else {
      if (getShowType().getValue() < rule.getShowType().getValue()) {
        return -1;
      }

      if (getShowType().getValue() > rule.getShowType().getValue()) {
        return 1;
      }
    }

    return 0;
  }

  /**
   * This public constructor performs none of the factory checks; the url list and time are stored
   * as given.
   */
  public AdShowRule(final int createIndex, final Type showType, final long timeToShow, final List<String> ruleUrls) {
    this.createIndex = createIndex;
    this.showType = showType;
    this.timeToShow = timeToShow;
    this.ruleUrls = ruleUrls;
  }

  public enum Type {
    START(0), MID(1), END(2);

    private int value;

    Type(final int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }
  }
}
