package com.velrotor.reader.base.preferences

import android.content.Context

/**
 * The signed-in user's preferences ("user_preferences"): the credentials the login stored and the
 * user data the sign-in service answered with.
 */
class UserPreferences(context: Context) {

    private val preferences = context.applicationContext.getSharedPreferences("user_preferences", Context.MODE_PRIVATE)

    fun getString(key: String): String? = preferences.getString(key, null)

    fun putString(key: String, value: String?) {
        preferences.edit().putString(key, value).apply()
    }

    fun isLoggedIn(): Boolean = !getString("username").isNullOrEmpty()
}
