/*
 * Sends messages to Timber at the priority named by a level string. Unrecognised levels fall back
 * to info, and non-empty extras are appended as the map's text.
 */
package com.garberen.android.util

import android.util.Log
import timber.log.Timber

object Logger {
    fun log(message: String, level: String = "info", extras: Map<String, String> = emptyMap()) {
        val priority = when (level) {
            "error" -> Log.ERROR
            "warning" -> Log.WARN
            "debug" -> Log.DEBUG
            else -> Log.INFO
        }
        Timber.log(priority, if (extras.isEmpty()) message else "$message $extras")
    }

    fun logError(message: String) = log(message, "error")
}
