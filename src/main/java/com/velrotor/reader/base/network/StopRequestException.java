package com.velrotor.reader.base.network;

/**
 * A request that is given up, with the HTTP-like status that ended it.
 */
public class StopRequestException extends Exception {

    private final int status;

    public StopRequestException(int status, String message, Throwable cause) {
        super(message, cause);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
