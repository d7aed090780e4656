package com.ixridor.sdk.controllers;

import android.view.View;

import com.ixridor.sdk.network.entities.Dimen;

import java.io.Serializable;

/**
 * Controller combines the app's work state with the container visibility. The visibility state is true only while the app is resumed
 * and the container is visible. It also keeps the container visibility percentage, which is reset to 0 while the app is not resumed.
 * Listeners are notified only when a value changes.
 */
public class VisibilityStateController implements Serializable {
  private boolean visibility;
  private WorldState workState = WorldState.UNDEFINED;
  private boolean containerVisibility = false;
  private float containerVisibilityPercent;
  /**
   * Transient, so after deserialization this is null until setListener is called, and changes in
   * between are not reported.
   */
  private transient Listener listener;
  /**
   * Starts at 0, so an initial percentage of 0 is never reported to the listener.
   */
  private float lastVisibilityPercent;

  public VisibilityStateController(Listener listener) {
    this.listener = listener;
  }

  private void update() {
    // Visible only while resumed and the container is visible; UNDEFINED and ON_PAUSE both count
    // as not visible.
    boolean userVisible = workState == WorldState.ON_RESUME && containerVisibility;

    // Update visibility.
    {
      if (visibility != userVisible) {
        //visibility state changed - if something is listening, notify them
        visibility = userVisible;
        if (listener != null) {
          listener.onVisibilityChange(visibility);
        }
      }
    }

    // Reset percentage if not resumed.
    {
      // This reset runs before the percentage check, so leaving ON_RESUME reports 0 once, and any
      // percentage set while not resumed is forced back to 0 and never reported.
      if (workState != WorldState.ON_RESUME) {
        containerVisibilityPercent = 0;
      }
    }

    // Update percentage.
    {
      if (lastVisibilityPercent != containerVisibilityPercent) {
        lastVisibilityPercent = containerVisibilityPercent;

        if (listener != null) {
          listener.onVisibilityPercentageChange(containerVisibilityPercent);
        }
      }
    }
  }

  public void destroy() {
    listener = null;
  }

  public boolean getVisibilityState() {
    return visibility;
  }

  public void onPause() {
    setWorkState(WorldState.ON_PAUSE);
  }

  public void onResume() {
    setWorkState(WorldState.ON_RESUME);
  }

  public void setContainerVisibility(boolean value) {
    containerVisibility = value;
    update();
  }

  public void setContainerVisibilityPercent(float percent) {
    containerVisibilityPercent = percent;
    update();
  }

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  public void setWorkState(WorldState state) {
    workState = state;
    update();
  }

  public interface Listener {
    /**
     * This callback will only be called if visibility state has changed.
     *
     * @param isVisible - state of application visibility
     */
    void onVisibilityChange(boolean isVisible);

    void onVisibilityPercentageChange(float percentage);
  }

  public interface VisibilityParamsListener {
    View getView();

    Dimen screenSize();
  }

  public enum WorldState {
    UNDEFINED(-1), ON_RESUME(0), ON_PAUSE(1);

    private int value;

    WorldState(int value) {
      this.value = value;
    }

    /**
     * Any value other than 0 or 1, including -1, maps to UNDEFINED.
     */
    public static WorldState parseType(int val) {
      switch (val) {
        case 0:
          return ON_RESUME;
        case 1:
          return ON_PAUSE;
        default:
          return UNDEFINED;
      }
    }

    public int getValue() {
      return value;
    }
  }
}
