package com.ixridor.sdk.network.network;

/**
 * Why a {@link NetworkTask} failed: NETWORK when no answer came, SERVER when the answer was not usable.
 */
public class NetworkError {

    public enum Type {NETWORK, SERVER}

    private final Type type;
    private final int statusCode;
    private final String message;

    public NetworkError(Type type, int statusCode, String message) {
        this.type = type;
        this.statusCode = statusCode;
        this.message = message;
    }

    public Type getType() {
        return type;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
