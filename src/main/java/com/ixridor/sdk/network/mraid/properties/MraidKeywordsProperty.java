/*
 * Filters a list of keywords and renders the survivors as a "keywords" JSON member holding an
 * array of quoted strings. createWithKeywords returns null when nothing is valid, so toJson has at
 * least one keyword to write when built through the factory.
 */
package com.ixridor.sdk.network.mraid.properties;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Represents Keywords custom property
 */
public class MraidKeywordsProperty extends MraidBaseProperty {
    public static final String KEY = "keywords";
    public static final String SEPERATOR = ",";
    public static final String[] INVALID_CHARS = {"\""};
    private final ArrayList<String> keywords;

    private MraidKeywordsProperty(ArrayList<String> keywords) {
        this.keywords = keywords;
    }

    public static MraidKeywordsProperty createWithKeywords(ArrayList<String> data) {
        if (data == null)
            return null;
        ArrayList<String> validData = validateKeywords(data);
        if (validData.size() == 0)
            return null;

        return new MraidKeywordsProperty(validData);
    }

    static boolean isValid(String value) {
        if (TextUtils.isEmpty(value))
            return false;

        // Commas are rejected along with double quotes, because each keyword is written raw
        // between quotes.
        if (value.contains(SEPERATOR))
            return false;

        for (String s : INVALID_CHARS) {
            if (value.contains(s))
                return false;
        }
        return true;
    }

    static ArrayList<String> validateKeywords(ArrayList<String> keywords) {
        // Input order and duplicates are kept; invalid entries are dropped, not reported. Example:
        // ["sports","a,b","","sports"] becomes ["sports","sports"].
        ArrayList<String> validKeywords = new ArrayList<String>();
        if (keywords == null)
            return validKeywords;
        for (String keyword : keywords) {
            if (isValid(keyword))
                validKeywords.add(keyword);
        }
        return validKeywords;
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
        for (String value : keywords) {
            builder.append("\"").append(value).append("\"").append(",");
        }
        if (builder.length() > 0) {
            // Removes the last comma, relying on the non-empty list the factory ensures. Example:
            // "keywords":["sports","sports"].
            builder.delete(builder.length() - 1, builder.length());
        }
        builder.append("]");
        return builder.toString();
    }
}
