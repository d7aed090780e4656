package com.velrotor.reader.base.preferences

import android.content.Context

/**
 * The signed-in user's preferences ("user_preferences"): the credentials the login stored and,
 * as "user_data_" keys, the user data the sign-in service answered with.
 */
class UserPreferences(context: Context) {

    private val preferences = context.applicationContext.getSharedPreferences("user_preferences", Context.MODE_PRIVATE)

    var username: String?
        get() = preferences.getString("username", null)
        set(value) = preferences.edit().putString("username", value).apply()

    var password: String?
        get() = preferences.getString("password", null)
        set(value) = preferences.edit().putString("password", value).apply()

    /** A value of the user data. */
    fun getString(key: String): String? = preferences.getString("user_data_$key", null)

    fun putString(key: String, value: String?) {
        preferences.edit().putString("user_data_$key", value).apply()
    }

    fun isLoggedIn(): Boolean = !username.isNullOrEmpty()
}
