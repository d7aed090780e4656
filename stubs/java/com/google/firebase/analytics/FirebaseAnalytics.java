package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for Firebase Analytics, which no Maven registry serves: only the members the app calls.
 * Like the real SDK it keeps the collection setting and the user id across starts, here in
 * SharedPreferences "firebase_analytics".
 */
public final class FirebaseAnalytics {

    private final SharedPreferences preferences;

    private FirebaseAnalytics(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("firebase_analytics", Context.MODE_PRIVATE);
    }

    /** Every instance reads and writes the same stored settings. */
    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics(context);
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        preferences.edit().putBoolean("collection_enabled", enabled).apply();
    }

    public void setUserId(String id) {
        preferences.edit().putString("user_id", id).apply();
    }
}
