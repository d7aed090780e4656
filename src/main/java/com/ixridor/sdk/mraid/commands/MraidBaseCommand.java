/*
 * Base of the MRAID commands built from a creative's call: it keeps the parsed string parameters
 * and the web view, and gives subclasses typed reads of them. Each subclass implements execute.
 */
package com.ixridor.sdk.mraid.commands;

import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.network.exceptions.AdParameterException;

import java.util.Map;

/**
 * One MRAID command of a creative with its parameters, carried out on its web view's listener.
 */
public abstract class MraidBaseCommand {

    protected final Map<String, String> params;
    protected final AdWebView webView;

    public MraidBaseCommand(Map<String, String> params, AdWebView webView) {
        this.params = params;
        this.webView = webView;
    }

    public abstract void execute();

    protected String getStringFromParamsForKey(String key) {
        return params.get(key);
    }

    protected int getIntFromParamsForKey(String key) throws AdParameterException {
        String value = params.get(key);
        try {
            // Parsed as a double and rounded, so 12.6 and 12.5 both give 13; a missing key makes
            // parseDouble throw NullPointerException, which becomes the same AdParameterException
            // as bad text.
            return (int) Math.round(Double.parseDouble(value));
        } catch (NullPointerException | NumberFormatException e) {
            throw new AdParameterException("Parameter " + key + " is no number: " + value);
        }
    }

    protected boolean getBooleanFromParamsForKey(String key) throws AdParameterException {
        String value = params.get(key);
        // Only the exact lowercase strings pass; TRUE or a missing key throws rather than becoming
        // false.
        if (!"true".equals(value) && !"false".equals(value)) {
            throw new AdParameterException("Parameter " + key + " is no boolean: " + value);
        }
        return Boolean.parseBoolean(value);
    }
}
