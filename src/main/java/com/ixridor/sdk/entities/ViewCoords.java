package com.ixridor.sdk.entities;

import android.view.View;

import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.utils.Utils;

import java.io.Serializable;

/**
 * Class is used to keep and transfer the Ad View coordinates and size.
 */
public class ViewCoords implements Cloneable, Serializable {

  private int x; // the left position of the View
  private int y; // the top position of the View
  private int width; // the view width
  private int height; // the view height

  /**
   * Positions built by this constructor have zero width and height.
   */
  private ViewCoords(final int x, final int y) {
    this.x = x;
    this.y = y;
    this.width = 0;
    this.height = 0;
  }

  /**
   * Creates Ad View coordination object that will represent coordinates of the View in its window.
   *
   * @param v the view
   * @return {@link ViewCoords}
   */
  public static ViewCoords createViewCoord(final View v) {
    // get the location coordinates
    final int[] pos = new int[2];
    // Both coordinates are relative to the view's window. The width and height come from the
    // current layout, so they are 0 before the view is laid out.
    v.getLocationInWindow(pos);

    // return the coordinate
    return new ViewCoords(pos[0], pos[1], v.getWidth(), v.getHeight());
  }

  /**
   * Creates Ad View coordination object that will represent coordinates of the View in its window minus the given gap.
   *
   * @param v   the view
   * @param dim compensation
   * @return {@link ViewCoords}
   */
  public static ViewCoords createViewCoordMinusGap(final View v, final Dimen dim) {
    // get the location coordinates
    final int[] pos = new int[2];
    v.getLocationInWindow(pos);

    // return the coordinate
    return new ViewCoords(pos[0] - dim.width, pos[1] - dim.height, v.getWidth(), v.getHeight());
  }

  /**
   * Creates Ad View coordination object with the View's current position in its window and the old size.
   *
   * @param oldViewCoord - old view coord object
   * @param v            - view
   * @return {@link ViewCoords}
   */
  public static ViewCoords updateWithNewCoord(final ViewCoords oldViewCoord, final View v) {
    // Returns null if either argument is null.
    if (oldViewCoord == null) {
      return null;
    }

    if (v == null) {
      return null;
    }

    // get the location coordinates
    final int[] pos = new int[2];
    v.getLocationInWindow(pos);

    // create the coordinate
    return new ViewCoords(pos[0], pos[1], oldViewCoord.getWidth(), oldViewCoord.getHeight());
  }

  @Override
  public Object clone() {
    // Builds a new instance from the four ints rather than calling super.clone.
    return new ViewCoords(x, y, width, height);
  }

  /**
   * Compares position and size with the given view coords object.
   *
   * @param obj - new view coords object
   * @return true if equals or false if not equals
   */
  public boolean equals(final ViewCoords obj) {
    if (obj == null) {
      return false;
    }

    return obj.getX() == this.getX() && obj.getY() == this.getY() && obj.getWidth() == this.getWidth() && obj.getHeight() == this.getHeight();
  }

  public int getHeight() {
    return height;
  }

  public int getWidth() {
    return width;
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }

  /**
   * True only when position and size are all zero, as from createViewCoord(null, null).
   */
  public boolean isZero() {
    return x == 0 && y == 0 && width == 0 && height == 0;
  }

  /**
   * Set the height of the View.
   *
   * @param height the height
   */
  public void setHeight(final int height) {
    this.height = height;
  }

  /**
   * Set the width of the View.
   *
   * @param width the width
   */
  public void setWidth(final int width) {
    this.width = width;
  }

  /**
   * Set x coordinate of the left position of the View.
   *
   * @param x the new x coordinate
   */
  public void setX(final int x) {
    this.x = x;
  }

  public void setY(final int y) {
    this.y = y;
  }

  /**
   * Produces a {@link Dimen} from this object and returns that representation.
   *
   * @return {@link Dimen} width and height
   */
  public Dimen toDimen() {
    return new Dimen(width, height);
  }

  /**
   * Produces a {@link Point} object which represents point x and y.
   *
   * @return {@link Point} x and y
   */
  public Point toPoint() {
    return new Point(x, y);
  }

  @Override
  public String toString() {
    return "ViewCoords{" +
            "x=" + x +
            ", y=" + y +
            ", width=" + width +
            ", height=" + height +
            '}';
  }

  public String toStringDp() {
    // Each pixel field is converted to dp on its own with Utils.pxToDp.
    return "ViewCoords{" +
            "x=" + Utils.pxToDp(x) +
            ", y=" + Utils.pxToDp(y) +
            ", width=" + Utils.pxToDp(width) +
            ", height=" + Utils.pxToDp(height) +
            '}';
  }

  /**
   * Creates Ad View coordination object with the given position and zero size.
   *
   * @param x the x coordinate
   * @param y the y coordinate
   * @return {@link ViewCoords}
   */
  public static ViewCoords createViewCoord(final int x, final int y) {
    return new ViewCoords(x, y);
  }

  private ViewCoords(final int x, final int y, final int width, final int height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  /**
   * Creates Ad View coordination object with the given position and size.
   *
   * @param x      the x coordinate
   * @param y      the y coordinate
   * @param width  the view width
   * @param height the view height
   * @return {@link ViewCoords}
   */
  public static ViewCoords createViewCoord(final int x, final int y, final int width, final int height) {
    return new ViewCoords(x, y, width, height);
  }

  /**
   * Creates a {@link ViewCoords} using the point and dimension objects given.
   *
   * @param point  represents a point - x and y
   * @param dimen or size represents view's width and height
   * @return {@link ViewCoords}
   */
  public static ViewCoords createViewCoord(Point point, Dimen dimen) {
    // A null point or dimension is replaced with zeros, so this factory never returns null.
    if (point == null) {
      point = new Point(0, 0);
    }

    if (dimen == null) {
      dimen = new Dimen(0, 0);
    }

    return new ViewCoords(point.x, point.y, dimen.width, dimen.height);
  }

  /**
   * Creates a  {@link ViewCoords} using the values from the view coordinates object given.
   *
   * @param coords view coordinates to fetch the values (x , y, width , height) from
   * @return {@link ViewCoords}
   */
  public static ViewCoords createViewCoord(final ViewCoords coords) {
    // Returns null for null input. Otherwise it returns a new copy of all four values.
    if (coords == null) {
      return null;
    }

    return new ViewCoords(coords.getX(), coords.getY(), coords.getWidth(), coords.getHeight());
  }
}
