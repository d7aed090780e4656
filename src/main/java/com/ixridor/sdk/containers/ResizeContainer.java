package com.ixridor.sdk.containers;

/**
 * The inner container of an ad while it is resized.
 */
public class ResizeContainer {

    private final SingleInnerContainer singleInnerContainer;

    public ResizeContainer(SingleInnerContainer singleInnerContainer) {
        this.singleInnerContainer = singleInnerContainer;
    }

    public SingleInnerContainer getSingleInnerContainer() {
        return singleInnerContainer;
    }
}
