package com.velrotor.reader.base.model.config;

import org.json.JSONArray;

public class JSONHelper {

    /**
     * The array's values as strings; null gives an empty array.
     */
    public static String[] toStringArray(JSONArray array) {
        if (array == null) {
            return new String[0];
        }
        String[] result = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            result[i] = array.optString(i);
        }
        return result;
    }
}
