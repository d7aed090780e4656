package com.velrotor.reader.ui

import android.os.Bundle
import android.widget.EditText
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.core.di.app.GenericComponentWrapper
import dk.zenlaren.android.reader.R
import kotlinx.coroutines.launch

/**
 * The login: the credentials are stored and checked with the sign-in service; a granted user
 * returns to the screen before, a refused one is logged out again and told why.
 */
class LoginBuyActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_buy_activity)
        findViewById<android.view.View>(R.id.login_button).setOnClickListener { login() }
    }

    private fun login() {
        userPrefs.username = findViewById<EditText>(R.id.login_username).text.toString()
        userPrefs.password = findViewById<EditText>(R.id.login_password).text.toString()
        lifecycleScope.launch {
            val message = try {
                if (GenericComponentWrapper.getComponent(application).authenticateManager().validateUser().accessGranted) {
                    finish()
                    return@launch
                }
                getString(R.string.login_no_access)
            } catch (e: Exception) {
                e.message ?: getString(R.string.login_failed)
            }
            userPrefs.username = null
            userPrefs.password = null
            Toast.makeText(this@LoginBuyActivity, message, Toast.LENGTH_LONG).show()
        }
    }
}
