/*
 * Holds the expand settings for an ad container: a width and height kept by the base expansion
 * properties, plus whether a custom close control is used and whether the expansion is modal. Both
 * constructors are private, so instances come only from the two static factories, and the
 * three-argument form leaves modality at its default false.
 */
package com.ixridor.sdk.entities;

import java.io.Serializable;

/**
 * Stores the ad container expand properties: dimensions, custom close usage and modality.
 * Negative width or height is stored as -1.
 */
public class ExpandProperties extends BaseExpansionProperties implements Serializable {
  private boolean useCustomClose;
  private boolean isModal;

  private ExpandProperties(final int width, final int height, final boolean useCustomClose, final boolean modal) {
    super(width, height);
    this.useCustomClose = useCustomClose;
    this.isModal = modal;
  }

  public static ExpandProperties createExpandProperties(final int width, final int height, final boolean useCustomClose, final boolean modal) {
    return new ExpandProperties(width, height, useCustomClose, modal);
  }

  @Override
  public boolean equals(final Object obj) {
    // Equality needs both flags and all four sizes, pixel and dp, to match, while an object of any
    // other type falls through to the base class comparison.
    if (obj instanceof ExpandProperties) {
      final ExpandProperties other = (ExpandProperties) obj;
      if (useCustomClose != other.useCustomClose) {
        return false;
      }

      if (isModal != other.isModal()) {
        return false;
      }
      if (getWidth() != other.getWidth()) {
        return false;
      }
      if (getHeight() != other.getHeight()) {
        return false;
      }
      if (getWidthDp() != other.getWidthDp()) {
        return false;
      }
      if (getHeightDp() != other.getHeightDp()) {
        return false;
      }

      return true;
    }
    return super.equals(obj);
  }

  public boolean isModal() {
    return isModal;
  }

  public void setUseCustomClose(final boolean value) {
    useCustomClose = value;
  }

  public boolean useCustomClose() {
    return useCustomClose;
  }

  @Override
  public void setHeight(final int height) {
    super.setHeight(height);
    // The base setter runs first and any negative result is then replaced by -1, so -5 is stored
    // as -1 while 0 is kept as 0.
    if (getHeight() < 0) {
      this.height = -1;
    }
  }

  @Override
  public void setWidth(final int width) {
    super.setWidth(width);
    // Same clamping as for height, applied after the base setter has stored the value.
    if (getWidth() < 0) {
      this.width = -1;
    }
  }

  public static ExpandProperties createExpandProperties(final int width, final int height, final boolean useCustomClose) {
    return new ExpandProperties(width, height, useCustomClose);
  }

  private ExpandProperties(final int width, final int height, final boolean useCustomClose) {
    super(width, height);
    this.useCustomClose = useCustomClose;
  }

}
