package com.ixridor.sdk.interfaces;

/**
 * A mediated full screen ad opened or closed.
 */
public interface InnerStateListener {
    void onOpen();

    void onClose();
}
