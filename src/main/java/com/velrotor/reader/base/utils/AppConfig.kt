/*
 * Parses the bundled asset navigation.json on first access of the lazy instance and exposes its
 * "navigation" array as a Navigation.
 */
package com.velrotor.reader.base.utils

import com.velrotor.reader.Application
import com.velrotor.reader.base.model.config.Navigation
import org.json.JSONObject

/**
 * The app's configuration, read once from the asset navigation.json.
 */
class AppConfig private constructor(json: JSONObject) {

    /**
     * getJSONArray throws when "navigation" is missing or not an array.
     */
    val navigation = Navigation(json.getJSONArray("navigation"))

    companion object {
        @JvmStatic
        val instance: AppConfig by lazy {
            val text = Application.getAppContext().assets.open("navigation.json").bufferedReader().use { it.readText() }
            AppConfig(JSONObject(text))
        }
    }
}
