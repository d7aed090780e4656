/*
 * Holds one key/value pair and renders it either as a key=value query fragment or as a JSON
 * member. Values are always stored as strings. The isInteger flag decides whether toJson wraps the
 * value in quotes, and useQuotesOnKey does the same for the key. The static factories check their
 * input and set these flags according to the value's type.
 */
package com.ixridor.sdk.network.mraid.properties;

import android.text.TextUtils;

public class SimpleMraidProperty2 extends MraidBaseProperty {

    final String key;
    final String value;
    /**
     * True for int and float values, which toJson writes without quotes.
     */
    final boolean isInteger;
    final boolean useQuotesOnKey;

    SimpleMraidProperty2(String key, String value, boolean isInteger, boolean useQuotesOnKey) {
        this.key = key;
        this.value = value;
        this.isInteger = isInteger;
        this.useQuotesOnKey = useQuotesOnKey;
    }

    public static SimpleMraidProperty2 createWithKeyAndValue(String key, String value) {
        return createWithKeyAndValue(key, value, false);
    }

    /**
     * Both key and value must be non-empty, and an empty string value is rejected just like null.
     */
    public static SimpleMraidProperty2 createWithKeyAndValue(String key, String value, boolean useQuotesOnKey) {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("Key is null.");
        }
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException("Value is null.");
        }
        return new SimpleMraidProperty2(key, value, false, useQuotesOnKey);
    }

    public static SimpleMraidProperty2 createWithKeyAndValue(String key, int value) {
        return createWithKeyAndValue(key, value, false);
    }

    public static SimpleMraidProperty2 createWithKeyAndValue(String key, int value, boolean useQuotesOnKey) {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("Key is null.");
        }
        return new SimpleMraidProperty2(key, String.valueOf(value), true, useQuotesOnKey);
    }

    public static SimpleMraidProperty2 createWithKeyAndValue(String key, float value) {
        return createWithKeyAndValue(key, value, false);
    }

    /**
     * Floats also count as numeric, so they are written unquoted in the String.valueOf form, such
     * as 1.5 or 2.0.
     */
    public static SimpleMraidProperty2 createWithKeyAndValue(String key, float value, boolean useQuotesOnKey) {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("Key is null.");
        }
        return new SimpleMraidProperty2(key, String.valueOf(value), true, useQuotesOnKey);
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String toGet() {
        return key + "=" + value;
    }

    @Override
    public String toJson() {
        String result = "";

        if (useQuotesOnKey) {
            result += "\"";
        }
        result += key;
        if (useQuotesOnKey) {
            result += "\"";
        }
        result += ":";

        if (!isInteger) {
            result += "\"";
        }
        result += value;
        if (!isInteger) {
            result += "\"";
        }

        return result;
    }
}
