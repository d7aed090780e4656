package com.velrotor.reader.base.network;

import java.io.IOException;

/**
 * An HTTP answer that was not a success.
 */
public class HttpException extends IOException {

    private final int statusCode;

    public HttpException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
