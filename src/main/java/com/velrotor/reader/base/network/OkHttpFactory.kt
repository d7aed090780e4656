package com.velrotor.reader.base.network

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient

/**
 * The shared HTTP client. The setting `reader.server` (a system property such as
 * `http://127.0.0.1:8089`) sends every request to that server instead of the app's fixed hosts.
 */
class OkHttpFactory {
    companion object {
        val client: OkHttpClient by lazy {
            OkHttpClient.Builder().addInterceptor { chain ->
                val server = System.getProperty("reader.server")
                if (server == null) {
                    chain.proceed(chain.request())
                } else {
                    val base = server.toHttpUrl()
                    val url = chain.request().url.newBuilder().scheme(base.scheme).host(base.host).port(base.port).build()
                    chain.proceed(chain.request().newBuilder().url(url).build())
                }
            }.build()
        }
    }
}
