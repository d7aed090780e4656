/*
 * Serializes a string map under its key as one JSON member, for the body that
 * getRequestPropertiesToString builds.
 */
package com.ixridor.sdk.network.mraid.properties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A string map written as a JSON object, e.g. "custom_data":{"a":"1"}; quotes and backslashes
 * in keys and values are escaped.
 */
abstract class MraidMapProperty extends MraidBaseProperty {

    private final String key;
    private final HashMap<String, String> map;

    MraidMapProperty(String key, HashMap<String, String> map) {
        this.key = key;
        this.map = map;
    }

    /**
     * Backslashes are doubled before quotes are escaped, so the backslashes added for quotes are
     * not doubled again; a"b becomes "a\"b". String.valueOf turns a null key or value into the
     * text "null".
     */
    private static String quote(String s) {
        return "\"" + String.valueOf(s).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String toGet() {
        // Map properties exist only in JSON form; passing one to getUrlPropertiesToString throws
        // here.
        throw new IllegalStateException("Function not implemented");
    }

    @Override
    public String toJson() {
        ArrayList<String> members = new ArrayList<>();
        // Members follow HashMap iteration order, not the order the entries were put in.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            members.add(quote(entry.getKey()) + ":" + quote(entry.getValue()));
        }
        return quote(key) + ":{" + String.join(",", members) + "}";
    }
}
