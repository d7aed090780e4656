/*
 * Validates a MultiValueMap of search words and renders it as an "msw" JSON member: an array with
 * one {"key":...,"value":...} object per stored value. createWithSearchWords filters the input
 * with validateKeyValues and returns null when no pair survives, so toJson sees at least one
 * value. Unlike the plain key-values form, toJson passes keys and values through JSONObject.quote,
 * which adds the surrounding quotes and escapes backslashes and control characters.
 */
package com.ixridor.sdk.network.mraid.properties;

import android.text.TextUtils;

import org.apache.commons.collections.map.MultiValueMap;
import org.json.JSONObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Represents search words custom property with multiple values per key
 */
public class MraidMultiMapSearchWordsProperty extends MraidBaseProperty {
    public static final String KEY = "msw";
    public static final String SEPERATOR = ",";
    /**
     * Double quotes are rejected in keys and values.
     */
    public static final String[] INVALID_CHARS = {"\""};
    private final MultiValueMap searchWords;

    protected MraidMultiMapSearchWordsProperty(MultiValueMap valueHashMap) {
        searchWords = valueHashMap;
    }

    /**
     * Factory method that creates MraidMultiMapSearchWordsProperty with the specified value
     * <p/>
     * Will return null if value is invalid or empty
     */
    public static MraidMultiMapSearchWordsProperty createWithSearchWords(MultiValueMap data) {
        // Null in gives null out, so callers must handle a missing property.
        if (data == null)
            return null;
        MultiValueMap validData = validateKeyValues(data);
        if (validData.size() == 0)
            return null;

        return new MraidMultiMapSearchWordsProperty(validData);
    }

    static boolean isKeyValid(String value) {
        if (TextUtils.isEmpty(value))
            return false;
        for (String s : INVALID_CHARS) {
            if (value.contains(s))
                return false;
        }
        return true;
    }

    static boolean isValueValid(String value) {
        if (TextUtils.isEmpty(value))
            return false;
        for (String s : INVALID_CHARS) {
            if (value.contains(s))
                return false;
        }
        return true;
    }

    static MultiValueMap validateKeyValues(MultiValueMap keyValues) {
        // The HashMap backing means output key order is not tied to input order.
        MultiValueMap validKeyValues = MultiValueMap.decorate(new HashMap<String, String>());
        if (keyValues == null)
            return MultiValueMap.decorate(new HashMap<String, String>());

        if (keyValues.size() == 0)
            return validKeyValues;

        Set<String> elements = keyValues.keySet();
        for (String key : elements) {

            Collection<String> col = keyValues.getCollection(key);
            for (String value : col) {
                // Key validity is re-checked for each value; keys that are empty or hold a double
                // quote contribute nothing.
                if (false == isKeyValid(key))
                    continue;
                if (false == isValueValid(value))
                    continue;

                // Adds to the key's value collection, so several valid values under one key all
                // survive. Example: shoes -> [running, "", trail] keeps running and trail.
                validKeyValues.put(key, value);
            }
        }
        return validKeyValues;
    }

    public String getKey() {
        return KEY;
    }

    public String toGet() {
        throw new IllegalStateException("Function not implemented");
    }

    public String toJson() {
        StringBuilder builder = new StringBuilder();
        builder.append("\"").append(getKey()).append("\"");
        builder.append(":");
        builder.append("[");
        Iterator<String> itr = searchWords.keySet().iterator();
        while (itr.hasNext()) {

            String key = itr.next();
            Collection<String> col = searchWords.getCollection(key);
            for (String value : col) {
                builder.append("{");
                builder.append("\"key\":")
                        .append(JSONObject.quote(key)).append(",");
                builder.append("\"value\":");
                builder.append(JSONObject.quote(value));

                builder.append("}").append(",");
            }
        }
        if (builder.length() > 0) {
            // Removes the comma after the last object; it leaves "[" in place only because at
            // least one value exists. Example: "msw":[{"key":"shoes","value":"running"}].
            builder.delete(builder.length() - 1, builder.length());
        }
        builder.append("]");
        return builder.toString();
    }
}
