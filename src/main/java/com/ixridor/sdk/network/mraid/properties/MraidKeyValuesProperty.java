/*
 * Validates a string-to-string map and renders it as a "keyvalues" JSON member whose value is an
 * array of {"key":...,"value":...} objects. createWithKeyValues filters the input through
 * validateKeyValues and only builds the property when at least one pair survives, which toJson
 * relies on. Keys and values are written between quotes without escaping, so empty ones and any
 * containing a double quote are dropped during validation.
 */
package com.ixridor.sdk.network.mraid.properties;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Represents key values custom property
 */
public class MraidKeyValuesProperty extends MraidBaseProperty {
    public static final String KEY = "keyvalues";
    public static final String SEPERATOR = ",";
    /**
     * Checked as substrings; commas are allowed here, unlike in keywords.
     */
    public static final String[] INVALID_CHARS = {"\""};
    private final HashMap<String, String> keyValues;

    protected MraidKeyValuesProperty(HashMap<String, String> valueHashMap) {
        keyValues = valueHashMap;
    }

    /**
     * Factory method that creates MraidKeyValuesProperty with the specified value
     * <p/>
     * Will return null if value is invalid or empty
     */
    public static MraidKeyValuesProperty createWithKeyValues(HashMap<String, String> data) {
        if (data == null)
            return null;
        HashMap<String, String> validData = validateKeyValues(data);
        // Returns null when every pair was rejected, so a built property always holds at least one
        // pair.
        if (validData.size() == 0)
            return null;

        return new MraidKeyValuesProperty(validData);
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

    static HashMap<String, String> validateKeyValues(HashMap<String, String> keyValues) {
        // A LinkedHashMap keeps the order in which the input's keySet yielded the valid pairs, and
        // that same order drives toJson.
        HashMap<String, String> validKeyValues = new LinkedHashMap<String, String>();
        if (keyValues == null)
            return validKeyValues;

        if (keyValues.size() == 0)
            return validKeyValues;

        Set<String> elements=keyValues.keySet();
        for(String key: elements ){
            if(false==isKeyValid(key))
                continue;
            // Null and empty values fail here through TextUtils.isEmpty. Example:
            // {"age":"30","k\"":"x","city":""} keeps only age.
            if(false==isValueValid(keyValues.get(key)))
                continue;

            validKeyValues.put(key,keyValues.get(key));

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
        Iterator<String> itr = keyValues.keySet().iterator();
        while (itr.hasNext()) {

                String key = itr.next();
                builder.append("{");
                builder.append("\"key\":")
                        .append("\"").append(key).append("\"").append(",");
                builder.append("\"value\":");
                builder.append("\"").append(keyValues.get(key)).append("\"");

                builder.append("}").append(",");

        }
        if (builder.length() > 0) {
            // Deleting the last character removes the trailing comma only because keyValues has at
            // least one entry; with none it would remove the opening bracket. Example output:
            // "keyvalues":[{"key":"age","value":"30"}].
            builder.delete(builder.length() - 1, builder.length());
        }
        builder.append("]");
        return builder.toString();
    }
}
