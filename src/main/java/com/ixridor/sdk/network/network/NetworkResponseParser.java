package com.ixridor.sdk.network.network;

import com.ixridor.sdk.network.exceptions.AdParseException;

import java.io.IOException;

/**
 * Manages the network response and transforms it to the network response object
 */
public interface NetworkResponseParser<T> {
    /**
     * Signals failure by throwing AdParseException or IOException.
     */
    public NetworkResponse parse(String response, Class<T> clazz)throws AdParseException, IOException;
}
