package com.ixridor.sdk.network.mraid.properties;

import java.util.HashMap;

/**
 * The app's custom params (sent once, with the publisher id), as a JSON object.
 */
public class MraidCustomProperty extends MraidMapProperty {

    public static final String KEY = "custom_params";

    private MraidCustomProperty(HashMap<String, String> params) {
        super(KEY, params);
    }

    public static MraidCustomProperty createWithCustomParams(HashMap<String, String> params) {
        return new MraidCustomProperty(params);
    }
}
