package com.ixridor.sdk.interfaces;

/**
 * What a mediated network reports about its ad.
 */
public interface MediationResponse {
    void onLoadComplete();

    void onLoadFailed(String message);

    void onOpen();

    void onClose();
}
