/*
 * Static helpers over one private SharedPreferences file named "reader_preferences", looked up
 * through the application context on each call, so no instance is held. Reads fall back to 0 for
 * longs, null for strings and the caller's default for booleans. Writes use apply(), which updates
 * memory at once and saves to disk in the background.
 */
package com.velrotor.reader.base.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrotor.reader.Application;

/**
 * The reader's own preferences ("reader_preferences").
 */
public class ReaderPreferenceUtilities {

    private static SharedPreferences preferences() {
        return Application.getAppContext().getSharedPreferences("reader_preferences", Context.MODE_PRIVATE);
    }

    public static long getLong(String key) {
        // A missing key reads as 0, the same as a stored 0; use hasKey to tell them apart.
        return preferences().getLong(key, 0L);
    }

    public static void putLong(String key, long value) {
        preferences().edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return preferences().getBoolean(key, defaultValue);
    }

    public static void setBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public static boolean hasKey(String key) {
        return preferences().contains(key);
    }

    /** The stored text, or null. */
    public static String getString(String key) {
        return preferences().getString(key, null);
    }
}
