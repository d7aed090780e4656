package com.velrotor.reader.base.utils;

import com.velrotor.reader.Application;
import com.velrotor.reader.base.preferences.UserPreferences;

/**
 * The signed-in user, as the sign-in service last described them.
 */
public class User {

    /** The id from the last user validation, or null before one. */
    public static String getUserId() {
        return new UserPreferences(Application.getAppContext()).getString("user_id");
    }
}
