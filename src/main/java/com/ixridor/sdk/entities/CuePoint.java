package com.ixridor.sdk.entities;

import java.io.Serializable;

/**
 * Simple POJO class to contain and interact with cue point values.
 */
public class CuePoint implements Serializable {

  /**
   * Identifier of this cue point.
   */
  private int identifier;

  /**
   * Value of this cue point.
   */
  private int value;

  /**
   * Dummy constructor.
   */
  public CuePoint() {
  }

  /**
   * Retrieves the identifier of this cue point.
   *
   * @return Identifier(Index) of this cue point.
   */
  public int getIdentifier() {
    // The setter describes this identifier as the cue point's index.
    return identifier;
  }

  /**
   * Retrieves the value of this cue point.
   *
   * @return Value of this cue point.
   */
  public int getValue() {
    return value;
  }

  /**
   * Sets the identifier(Index) of this cue point.
   *
   * @param id Identifier of this cue point.
   */
  public void setIdentifier(final int id) {
    this.identifier = id;
  }

  /**
   * Value of this cue point.
   *
   * @param val Value of this cue point.
   */
  public void setValue(final int val) {
    this.value = val;
  }

  /**
   * Constructor to create a cue point with provided values.
   *
   * @param id    Identifier of this cue point.
   * @param value Value of this cue point.
   */
  public CuePoint(final int id, final int value) {
    // Neither constructor nor the setters check ranges. The no-argument constructor leaves
    // identifier and value at 0.
    this.identifier = id;
    this.value = value;
  }
}
