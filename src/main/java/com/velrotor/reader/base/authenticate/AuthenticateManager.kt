package com.velrotor.reader.base.authenticate

import com.velrotor.reader.base.network.HttpException
import com.velrotor.reader.base.network.OkHttpFactory
import com.velrotor.reader.base.preferences.UserPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.Request
import org.json.JSONObject
import java.io.IOException
import java.net.URLEncoder

/**
 * Talks to the sign-in service with the credentials the login stored: validates the user and
 * authenticates them for the download of an edition. A refusal (HTTP 401/403) is an
 * [AuthenticationException] carrying the service's message, if it sent one.
 */
class AuthenticateManager(private val userPreferences: UserPreferences) {

    /** A granted user's data (the live session id among it) is stored in the user preferences. */
    suspend fun validateUser(): ValidateUserResponse {
        val json = post(VALIDATE_USER_URL)
        val userData = json.optJSONObject("user_data")?.let { data -> data.keys().asSequence().associateWith { data.getString(it) } }
        userData?.forEach { (key, value) -> userPreferences.putString(key, value) }
        return ValidateUserResponse(json.optBoolean("access_granted"), userData)
    }

    /**
     * Stores the edition's download token. [suffix] is appended to the query as given; a request
     * that fails on the network is sent once more when [retryIfFailed].
     */
    suspend fun authenticate(customer: String, catalog: Int, suffix: String = "", retryIfFailed: Boolean = false) {
        val url = "$AUTHENTICATE_URL?customer=${URLEncoder.encode(customer, "UTF-8")}&catalog=$catalog$suffix"
        val json = try {
            post(url)
        } catch (e: IOException) {
            if (!retryIfFailed) throw e
            post(url)
        }
        userPreferences.putString(tokenKey(customer, catalog), json.getString("token"))
    }

    fun downloadToken(customer: String, catalog: Int): String? = userPreferences.getString(tokenKey(customer, catalog))

    private fun tokenKey(customer: String, catalog: Int) = "download_token_${customer}_$catalog"

    private suspend fun post(url: String): JSONObject = withContext(Dispatchers.IO) {
        val form = FormBody.Builder()
            .add("username", userPreferences.username.orEmpty())
            .add("password", userPreferences.password.orEmpty())
            .build()
        OkHttpFactory.client.newCall(Request.Builder().url(url).post(form).build()).execute().use { response ->
            val body = response.body?.string().orEmpty()
            when {
                response.code == 401 || response.code == 403 -> throw AuthenticationException(body.ifBlank { null })
                !response.isSuccessful -> throw HttpException(response.code, "HTTP ${response.code} for $url")
                else -> JSONObject(body)
            }
        }
    }

    companion object {
        const val VALIDATE_USER_URL = "https://device.reader-service.example/custom/service/validate_user.php"
        const val AUTHENTICATE_URL = "https://device.reader-service.example/custom/service/authenticate.php"
    }
}
