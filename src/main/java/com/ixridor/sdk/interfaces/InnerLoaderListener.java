package com.ixridor.sdk.interfaces;

import com.ixridor.sdk.containers.BaseInnerContainer;

/**
 * Loading steps of an inner container's creative.
 */
public interface InnerLoaderListener {
    /** The page loaded without the MRAID script. */
    void onBannerNotMraid(BaseInnerContainer container);

    /** The MRAID parameters sent to the page have all been applied. */
    void onParamUpdate(BaseInnerContainer container);

    /** The page finished loading. */
    void onLoadComplete(BaseInnerContainer container);

    /** The creative got its parameters for the first time and was told it is ready. */
    void onReady(BaseInnerContainer container);

    /** Whether the page runs the MRAID script. */
    void onJSContentValidation(BaseInnerContainer container, boolean validContent);
}
