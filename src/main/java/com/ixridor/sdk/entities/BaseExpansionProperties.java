package com.ixridor.sdk.entities;

import com.ixridor.sdk.utils.Utils;

import java.io.Serializable;

/**
 * Size an ad asks to expand or resize to, in pixels (the dp values are derived from them).
 */
public class BaseExpansionProperties implements Serializable {
    protected int width;
    protected int height;

    protected BaseExpansionProperties(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidthDp() {
        return Utils.pxToDp(width);
    }

    public int getHeightDp() {
        return Utils.pxToDp(height);
    }
}
