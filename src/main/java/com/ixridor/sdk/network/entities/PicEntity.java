/*
 * Pairs a picture's file path with its name; both are fixed when it is made and only read
 * afterwards.
 */
package com.ixridor.sdk.network.entities;

/**
 * A picture stored on the device.
 */
public class PicEntity {

    private final String path;
    private final String name;

    public PicEntity(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }
}
