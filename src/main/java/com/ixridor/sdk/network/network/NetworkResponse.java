package com.ixridor.sdk.network.network;

/**
 * Result of a {@link NetworkTask}: either a parsed entity or an error.
 */
public class NetworkResponse<T> {

    private T entity;
    private NetworkError error;

    public NetworkResponse(T entity) {
        this.entity = entity;
    }

    public NetworkResponse(NetworkError error) {
        this.error = error;
    }

    public T getEntity() {
        return entity;
    }

    public NetworkError getError() {
        return error;
    }
}
