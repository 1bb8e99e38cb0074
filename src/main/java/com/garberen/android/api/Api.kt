/*
 * Shared HTTP setup for the portal API: one OkHttp client that adds the session token to the
 * requests it sends, and Retrofit services built on that client.
 */
package com.garberen.android.api

import android.os.Handler
import android.os.Looper
import com.garberen.android.Application
import com.garberen.orionseattle.R
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The tenant-portal web API: its base URL (a setting), the signed-in session's client and Retrofit. */
object Api {
    private val mainThread = Handler(Looper.getMainLooper())

    /**
     * A system property wins over the string resource; it is read on each access, so a change
     * applies to the next request built.
     */
    val baseUrl: String
        get() = System.getProperty("api.base_url") ?: Application.getInstance().getString(R.string.config_api_base_url)

    /**
     * The token is read per request, so sign-in and sign-out apply without rebuilding the client;
     * with no token the request goes out unchanged.
     */
    val client: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val token = Application.getInstance().sessionToken
            val request = chain.request().newBuilder()
            if (token != null) request.header("Authorization", "Token $token")
            chain.proceed(request.build())
        }
        .build()

    /**
     * Plain concatenation, so baseUrl must end with a slash and path must not start with one, as
     * in api/session.
     */
    fun url(path: String) = baseUrl + path

    /**
     * A new Retrofit per call; Gson maps snake_case JSON to camelCase properties, e.g. image_url
     * to imageUrl, and callbacks are posted to the main thread.
     */
    fun retrofit(): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(
            GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()))
        .callbackExecutor { mainThread.post(it) }
        .build()

    internal fun runOnMainThread(block: () -> Unit) {
        mainThread.post(block)
    }
}
