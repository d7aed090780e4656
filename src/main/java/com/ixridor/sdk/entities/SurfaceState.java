package com.ixridor.sdk.entities;

/**
 * State of the surface a video renders to, as its SurfaceHolder reports it.
 */
public enum SurfaceState {
    CREATED,
    DESTROYED
}
