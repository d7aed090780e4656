/*
 * Callback that NetworkTask calls on the main thread when a call fails.
 */
package com.ixridor.sdk.network.network;

public interface ErrorListener {
    void onError(NetworkTask task, NetworkError error);
}
