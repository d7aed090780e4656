/*
 * Writes the custom data of one request under the key custom_data, as a JSON object through
 * MraidMapProperty; instances are made only through createWithCustomData.
 */
package com.ixridor.sdk.network.mraid.properties;

import java.util.HashMap;

/**
 * Custom data of one request, as a JSON object.
 */
public class MraidCustomDataProperty extends MraidMapProperty {

    public static final String KEY = "custom_data";

    private MraidCustomDataProperty(HashMap<String, String> customData) {
        super(KEY, customData);
    }

    public static MraidCustomDataProperty createWithCustomData(HashMap<String, String> customData) {
        return new MraidCustomDataProperty(customData);
    }
}
