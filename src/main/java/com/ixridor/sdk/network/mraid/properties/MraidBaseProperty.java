package com.ixridor.sdk.network.mraid.properties;

import java.util.ArrayList;
import java.util.List;

/**
 * One request or MRAID property, written as a JSON member (toJson) or as a url pair (toGet).
 */
public abstract class MraidBaseProperty {

    public abstract String getKey();

    public abstract String toGet();

    public abstract String toJson();

    /**
     * Joins the members into one object, e.g. {a:"b","c":1}. Null entries and members are left out.
     */
    public static String getRequestPropertiesToString(List<MraidBaseProperty> properties) {
        ArrayList<String> members = new ArrayList<>();
        for (MraidBaseProperty property : properties) {
            String json = property == null ? null : property.toJson();
            if (json != null) {
                members.add(json);
            }
        }
        return "{" + String.join(",", members) + "}";
    }

    /**
     * Joins the pairs into a url query, e.g. ?a=b&c=1; empty for no pairs.
     */
    public static String getUrlPropertiesToString(List<MraidBaseProperty> properties) {
        ArrayList<String> pairs = new ArrayList<>();
        for (MraidBaseProperty property : properties) {
            if (property != null) {
                pairs.add(property.toGet());
            }
        }
        return pairs.isEmpty() ? "" : "?" + String.join("&", pairs);
    }
}
