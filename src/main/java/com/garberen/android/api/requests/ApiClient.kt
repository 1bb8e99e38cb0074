/*
 * Callback-style helpers around one-off ApiError requests.
 */
package com.garberen.android.api.requests

import com.garberen.android.api.ApiError
import org.json.JSONObject

object ApiClient {
    /** Fetches the user with the lease renewal offer and its term options. */
    fun loadTermOptions(onSuccess: (JSONObject) -> Unit, onError: (Int?, String?, ApiError?, JSONObject?) -> Unit) {
        // Adapts the two lambdas to ApiError.Callback; both run on the main thread, because
        // ApiError posts its results there.
        object : ApiError("GET", "api/lease_renewal", object : ApiError.Callback {
            override fun success(jsonResult: JSONObject) = onSuccess(jsonResult)

            override fun failure(errorCode: Int?, errorMessage: String?, request: ApiError, jsonResult: JSONObject?) =
                onError(errorCode, errorMessage, request, jsonResult)
        }) {}.send()
    }
}
