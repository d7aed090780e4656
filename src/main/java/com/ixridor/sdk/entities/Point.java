package com.ixridor.sdk.entities;

import java.io.Serializable;

/**
 * A position in pixels.
 */
public class Point implements Serializable {
    public int x;
    public int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
