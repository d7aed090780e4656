/*
 * Checked exception for a rejected ad request parameter, holding only a message.
 */
package com.ixridor.sdk.network.exceptions;

public class AdParameterException extends Exception {
    public AdParameterException(String message) {
        super(message);
    }
}
