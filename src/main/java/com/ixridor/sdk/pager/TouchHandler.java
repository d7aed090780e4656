package com.ixridor.sdk.pager;

import android.view.MotionEvent;

/**
 * Takes the touches of a pager that shows ad pages.
 */
public interface TouchHandler {
    boolean isAdReady();

    /** @return true when the touch is taken from the pager */
    boolean handleTouch(MotionEvent event);
}
