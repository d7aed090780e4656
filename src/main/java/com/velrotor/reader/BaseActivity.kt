package com.velrotor.reader

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.core.di.app.GenericComponentWrapper

/**
 * The reader's screens.
 */
open class BaseActivity : AppCompatActivity() {

    lateinit var userPrefs: UserPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        inject()
        super.onCreate(savedInstanceState)
    }

    /** Takes the objects the app's screens share from its component. */
    open fun inject() {
        GenericComponentWrapper.getComponent(application).inject(this)
    }
}
