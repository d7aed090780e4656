package com.ixridor.sdk.utils;

import android.graphics.Rect;

import com.ixridor.sdk.entities.ResizeProperties;

/**
 * Rectangles of an MRAID resize.
 */
public class ResizeUtils {

    /**
     * The resized rectangle: the properties' size at the current position moved by their offset.
     * Unless the ad may go off screen it is moved back onto the screen (and cut to it when larger).
     * With inDp the properties are dp and the density turns them into pixels.
     */
    public static Rect calculateResizeRect(ResizeProperties properties, Rect screen, Rect current, boolean inDp) {
        float scale = inDp ? android.content.res.Resources.getSystem().getDisplayMetrics().density : 1;
        int left = current.left + Math.round(properties.getOffsetX() * scale);
        int top = current.top + Math.round(properties.getOffsetY() * scale);
        Rect rect = new Rect(left, top, left + Math.round(properties.getWidth() * scale), top + Math.round(properties.getHeight() * scale));
        if (!properties.isAllowOffscreen()) {
            rect.offset(shift(rect.left, rect.right, screen.left, screen.right), shift(rect.top, rect.bottom, screen.top, screen.bottom));
            rect.intersect(screen);
        }
        return rect;
    }

    /**
     * Moves the resized rectangle so that its close control lies on the screen.
     */
    public static Rect moveResizeRectByClosePosition(Rect resizeRect, Rect closeBounds, Rect screen) {
        Rect moved = new Rect(resizeRect);
        moved.offset(shift(closeBounds.left, closeBounds.right, screen.left, screen.right),
                shift(closeBounds.top, closeBounds.bottom, screen.top, screen.bottom));
        return moved;
    }

    /** How far [from, to] must move to lie inside [min, max] (its start wins when it is longer). */
    private static int shift(int from, int to, int min, int max) {
        if (from < min) {
            return min - from;
        }
        if (to > max) {
            return Math.max(max - to, min - from);
        }
        return 0;
    }
}
