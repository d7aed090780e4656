package com.ixridor.sdk.helpers;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Scripts that hand the page its MRAID properties and events (window.mraid._set, _fire and
 * _viewport of assets/mraid.js), and the ids of the properties an update sends.
 */
public class MraidBridge2 {

    public static final int CURRENT_POSITION = 0;
    public static final int DEFAULT_POSITION = 1;
    public static final int SCREEN_SIZE = 2;
    public static final int MAX_SIZE = 3;
    public static final int VIEWABLE = 4;
    public static final int PLACEMENT_TYPE = 5;
    public static final int STATE = 6;
    /** Size of the ad; the page fires sizeChange when it differs. */
    public static final int SIZE = 7;
    public static final int SUPPORTS = 8;

    private static final int[] DEFAULT_SETTINGS = {SCREEN_SIZE, MAX_SIZE, DEFAULT_POSITION, CURRENT_POSITION, PLACEMENT_TYPE,
            SUPPORTS, VIEWABLE, STATE};

    /**
     * The properties a full update sends (state last, so the page sees the rest first), followed by
     * the given ones.
     */
    public static int[] getDefaultSettingsWithAppend(int... append) {
        int[] settings = Arrays.copyOf(DEFAULT_SETTINGS, DEFAULT_SETTINGS.length + append.length);
        System.arraycopy(append, 0, settings, DEFAULT_SETTINGS.length, append.length);
        return settings;
    }

    /** @param value a JSON value */
    public static String setProperty(String name, String value) {
        return "mraid._set(" + JSONObject.quote(name) + "," + value + ");";
    }

    public static String fireEvent(String event, String... arguments) {
        StringBuilder script = new StringBuilder("mraid._fire(").append(JSONObject.quote(event));
        for (String argument : arguments) {
            script.append(",").append(JSONObject.quote(argument));
        }
        return script.append(");").toString();
    }

    public static String viewport(int width, int height) {
        return "mraid._viewport(" + width + "," + height + ");";
    }
}
