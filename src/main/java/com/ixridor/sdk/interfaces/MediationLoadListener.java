package com.ixridor.sdk.interfaces;

public interface MediationLoadListener {
    /** @param mediatedObject the mediated network's ad object */
    void onLoadComplete(Object mediatedObject);
}
