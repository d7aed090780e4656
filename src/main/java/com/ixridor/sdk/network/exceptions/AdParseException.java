/*
 * Checked exception for an answer that cannot be parsed, holding only a message.
 */
package com.ixridor.sdk.network.exceptions;

public class AdParseException extends Exception {
    public AdParseException(String message) {
        super(message);
    }
}
