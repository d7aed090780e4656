/*
 * Builds a named group of MRAID properties held in an insertion-ordered map and renders it as one
 * JSON member: the key, a colon, then the output of RequestPropertyBuilder2 over the children.
 * Callers build it through the create factories, passing an existing map or null. Subclasses may
 * then add simple children with addProperty before toJson is called.
 */
package com.ixridor.sdk.network.mraid.properties;

import com.ixridor.sdk.network.builders.RequestPropertyBuilder2;

import java.util.LinkedHashMap;

/**
 * Class that can create other mraid properties and combine them into one
 */
public class CombinedMraidProperty extends MraidBaseProperty {
    final String key;
    protected boolean useQuotesByDefault = false;
    protected boolean useQuotesByDefaultOnChildren = false;
    /**
     * Stored by reference when a map is passed, so children added later also appear in the
     * caller's map. It is never null after construction.
     */
    LinkedHashMap<String, MraidBaseProperty> properties;

    protected CombinedMraidProperty(String key, LinkedHashMap<String, MraidBaseProperty> props) {
        // The key is left unquoted unless the three-argument form asks for quotes.
        this(key, props, false);
    }

    public static CombinedMraidProperty create(String key, LinkedHashMap<String, MraidBaseProperty> props) {
        return new CombinedMraidProperty(key, props);
    }

    protected CombinedMraidProperty(String key, LinkedHashMap<String, MraidBaseProperty> props, boolean useQuotesByDefault) {
        this.key = key;
        this.properties = props;
        this.useQuotesByDefault = useQuotesByDefault;
        // A null map becomes an empty one, so addProperty and toJson can use it without null
        // checks.
        if (props == null)
            this.properties = new LinkedHashMap<String, MraidBaseProperty>();
    }

    public static CombinedMraidProperty create(String key, boolean useQuotes, LinkedHashMap<String, MraidBaseProperty> props) {
        return new CombinedMraidProperty(key, props, useQuotes);

    }

    protected void addProperty(String key, String value) {
        // If creating or storing the child throws, the exception is dropped and the key is simply
        // not added. On success, an existing child under the same key is replaced.
        try {
            properties.put(key, SimpleMraidProperty2.createWithKeyAndValue(key, value, useQuotesByDefaultOnChildren));
        } catch (Exception ex) {

        }
    }

    protected void addProperty(String key, int value) {

        try {
            properties.put(key, SimpleMraidProperty2.createWithKeyAndValue(key, value, useQuotesByDefaultOnChildren));
        } catch (Exception ex) {

        }

    }

    protected void addProperty(String key, float value) {

        try {
            properties.put(key, SimpleMraidProperty2.createWithKeyAndValue(key, value, useQuotesByDefaultOnChildren));
        } catch (Exception ex) {

        }

    }

    public String getKey() {
        return this.key;
    }

    public String toGet() {
        throw new IllegalStateException("Function not implemented");
    }

    public String toJson() {
        // An empty group yields null instead of a key with no body. Example: key "ext" with quotes
        // on gives "ext" in quotes and a colon, followed by the builder output.
        if (properties.size() == 0)
            return null;
        String res = "";
        if (useQuotesByDefault)
            res += "\"";
        res += key;
        if (useQuotesByDefault)
            res += "\"";
        res += ":";
        res += RequestPropertyBuilder2.init(properties).build();
        return res;

    }
}
