package com.garberen.android.api

import okhttp3.Call
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject
import timber.log.Timber
import java.io.IOException

/**
 * The base of the API's JSON requests: sends one request and hands the answer to the callback on
 * the main thread. A failure carries the HTTP status, the server's "error" message and the request,
 * so that it can be sent again.
 */
abstract class ApiError(
    private val method: String,
    private val path: String,
    private val callback: Callback
) {

    interface Callback {
        fun success(jsonResult: JSONObject)
        fun failure(errorCode: Int?, errorMessage: String?, request: ApiError, jsonResult: JSONObject?)
    }

    protected open fun body(): JSONObject? = null

    fun showLoading(): ApiError {
        Timber.d("Loading $method $path")
        return this
    }

    fun send() {
        val json = body() ?: if (method == "GET" || method == "DELETE") null else JSONObject()
        val body = json?.let { RequestBody.create(MediaType.get("application/json"), it.toString()) }
        val request = Request.Builder().url(Api.url(path)).method(method, body).build()
        Api.client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onResponse(call: Call, response: Response) {
                val text = response.body()?.string().orEmpty()
                val json = runCatching { JSONObject(text) }.getOrNull()
                Api.runOnMainThread {
                    if (response.isSuccessful && json != null) {
                        callback.success(json)
                    } else {
                        callback.failure(response.code(), json?.optString("error", null), this@ApiError, json)
                    }
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                Api.runOnMainThread { callback.failure(null, e.message, this@ApiError, null) }
            }
        })
    }
}
