package com.ixridor.sdk.pager;

/**
 * A pager that hands its touches to the ad container it sits in.
 */
public interface PageableAdHandler {
    void initAdContainer(TouchHandler touchHandler);
}
