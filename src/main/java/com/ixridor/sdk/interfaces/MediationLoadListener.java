package com.ixridor.sdk.interfaces;

public interface MediationLoadListener {
    /** @param mediatedObject the mediated network's ad object */
    void onLoadComplete(Object mediatedObject);

    /** @param description the mediated network's reason */
    void onLoadFailed(String description);
}
