/*
 * Gathers string key-value pairs in a HashMap, where a repeated key keeps its last value.
 * buildParams returns that same map, so later additions still show in it.
 */
package com.ixridor.sdk.builders;

import java.util.HashMap;

/**
 * Collects custom key-value parameters that are sent with ad requests.
 */
public class CustomParamBuilder {

    private final HashMap<String, String> params = new HashMap<>();

    public static CustomParamBuilder startCreating() {
        return new CustomParamBuilder();
    }

    public CustomParamBuilder addCustomParam(final String key, final String value) {
        params.put(key, value);
        return this;
    }

    public HashMap<String, String> buildParams() {
        return params;
    }
}
