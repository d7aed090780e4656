/*
 * Keeps a response body as it came, without parsing it.
 */
package com.ixridor.sdk.network.entities;

import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.network.network.NetworkResponseParser;

/**
 * A response body kept as it came.
 */
public class RawResponse {

    public static final NetworkResponseParser<RawResponse> responseParser = new NetworkResponseParser<RawResponse>() {
        @Override
        public NetworkResponse parse(String response, Class<RawResponse> clazz) {
            // The whole string goes into the entity unchecked, so any body parses as a success.
            return new NetworkResponse<>(new RawResponse(response));
        }
    };

    private final String body;

    public RawResponse(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
