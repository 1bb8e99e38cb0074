package com.garberen.android.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Toast
import com.garberen.orionseattle.R
import com.google.android.material.snackbar.Snackbar
import org.json.JSONObject
import retrofit2.Response

object ViewUtils {
    fun setVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** A null text shows the generic error. */
    fun showToast(context: Context, text: String?) {
        Toast.makeText(context, text ?: context.getString(R.string.error_generic), Toast.LENGTH_SHORT).show()
    }

    fun showToast(context: Context, resId: Int, duration: Int = Toast.LENGTH_SHORT) {
        Toast.makeText(context, resId, duration).show()
    }

    /** Shows the text in a Snackbar over the activity's content; a null text shows the generic error. */
    fun showMessage(activity: Activity, text: String?) {
        val content = activity.findViewById<View>(android.R.id.content)
        Snackbar.make(content, text ?: activity.getString(R.string.error_generic), Snackbar.LENGTH_LONG).show()
    }

    fun showMessage(activity: Activity, resId: Int) = showMessage(activity, activity.getString(resId))

    fun showErrorMessage(activity: Activity, message: String?) = showMessage(activity, message)

    /** The "error" message of a failed API answer, or null when it has none. */
    fun errorMessage(response: Response<*>): String? =
        runCatching { JSONObject(response.errorBody()!!.string()).getString("error") }.getOrNull()
}
