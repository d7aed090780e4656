package com.ixridor.sdk.interfaces;

import com.ixridor.sdk.containers.BaseInnerContainer;

/**
 * Events an activity container reports to its activity controller.
 */
public interface ActivityControllerListener {
    void onAdClick();

    void onAdLeftApplicationEvent();

    void onEndAnim();

    void onFinish(BaseInnerContainer source, String error);

    void onStartAnim();
}
