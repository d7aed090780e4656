/*
 * Callback that NetworkTask calls on the main thread with a response that has no error.
 */
package com.ixridor.sdk.network.network;

public interface SuccessListener<T> {
    void onSuccess(NetworkTask task, NetworkResponse<T> response);
}
