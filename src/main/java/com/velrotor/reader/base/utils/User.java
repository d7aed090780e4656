package com.velrotor.reader.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrotor.reader.Application;

/**
 * The logged-in user's data, kept in the "user_preferences" as "user_data_" keys.
 */
public class User {

    private static SharedPreferences preferences() {
        return Application.getAppContext().getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
    }

    /** The user's email, or "" when nobody is logged in. */
    public static String getEmail() {
        return preferences().getString("user_data_email", "");
    }

    /** The user's subscription id, or "" when there is none. */
    public static String getSubscriptionId() {
        return preferences().getString("user_data_subscription_id", "");
    }

    /** The user's id from the last user validation, or null before one. */
    public static String getUserId() {
        return preferences().getString("user_data_user_id", null);
    }
}
