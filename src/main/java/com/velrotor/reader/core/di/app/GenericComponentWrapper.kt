/*
 * Builds one UserPreferences and one AuthenticateManager that uses it. It hands out the manager
 * through a getter and injects the preferences into a BaseActivity. The companion caches a single
 * wrapper and replaces it when it is asked for a different Application object.
 */
package com.velrotor.reader.core.di.app

import android.app.Application
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.preferences.UserPreferences

/**
 * The objects the app's screens share, one set per Application.
 */
class GenericComponentWrapper private constructor(private val application: Application) {

    private val userPreferences = UserPreferences(application)
    private val authenticateManager = AuthenticateManager(userPreferences)

    fun authenticateManager(): AuthenticateManager = authenticateManager

    fun inject(activity: BaseActivity) {
        activity.userPrefs = userPreferences
    }

    companion object {
        private var component: GenericComponentWrapper? = null

        @Synchronized
        fun getComponent(application: Application): GenericComponentWrapper {
            // The comparison is by identity, so an equal but distinct Application object gets a
            // new wrapper.
            component?.let { if (it.application === application) return it }
            return GenericComponentWrapper(application).also { component = it }
        }
    }
}
