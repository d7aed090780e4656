package com.ixridor.sdk.utils;

/**
 * Asks for a smart creative, which takes the size of its placement: no dimensions are requested.
 */
public class SmartAdSize extends AdSize {

    public SmartAdSize() {
        super(0, 0);
    }
}
