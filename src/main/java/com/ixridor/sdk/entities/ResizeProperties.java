package com.ixridor.sdk.entities;

/**
 * MRAID resize properties, in pixels: size, offset from the default position, close control
 * position and whether the ad may leave the screen.
 */
public class ResizeProperties extends BaseExpansionProperties {
    private final int offsetX;
    private final int offsetY;
    private final ClosePositionRules closePositionRules;
    private final boolean allowOffscreen;

    public ResizeProperties(int width, int height, int offsetX, int offsetY, ClosePositionRules closePositionRules,
                            boolean allowOffscreen) {
        super(width, height);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.closePositionRules = closePositionRules;
        this.allowOffscreen = allowOffscreen;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public ClosePositionRules getClosePositionRules() {
        return closePositionRules;
    }

    public boolean isAllowOffscreen() {
        return allowOffscreen;
    }
}
