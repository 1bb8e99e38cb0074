package com.garberen.android.api

import android.view.View
import com.google.android.material.snackbar.Snackbar
import org.json.JSONObject

/** A request callback whose failure shows the server's message, or the given string, in a Snackbar. */
abstract class CoordinatorCallback(
    private val view: View,
    private val errorResId: Int? = null
) : ApiError.Callback {

    override fun failure(errorCode: Int?, errorMessage: String?, request: ApiError, jsonResult: JSONObject?) {
        val text = errorResId?.let { view.context.getString(it) }
            ?: errorMessage ?: view.context.getString(com.garberen.orionseattle.R.string.error_generic)
        Snackbar.make(view, text, Snackbar.LENGTH_LONG).show()
    }
}
