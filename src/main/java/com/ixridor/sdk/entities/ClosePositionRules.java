package com.ixridor.sdk.entities;

import android.view.Gravity;

/**
 * Where the close control of a resized ad sits (MRAID customClosePosition).
 */
public enum ClosePositionRules {
    TOP_LEFT(Gravity.TOP | Gravity.LEFT),
    TOP_RIGHT(Gravity.TOP | Gravity.RIGHT),
    CENTER(Gravity.CENTER),
    BOTTOM_LEFT(Gravity.BOTTOM | Gravity.LEFT),
    BOTTOM_RIGHT(Gravity.BOTTOM | Gravity.RIGHT),
    TOP_CENTER(Gravity.TOP | Gravity.CENTER_HORIZONTAL),
    BOTTOM_CENTER(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

    private final int gravity;

    ClosePositionRules(int gravity) {
        this.gravity = gravity;
    }

    /** The gravity that places the close control inside the ad. */
    public int getGravity() {
        return gravity;
    }
}
