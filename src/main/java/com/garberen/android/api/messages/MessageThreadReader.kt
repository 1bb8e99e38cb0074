/*
 * Tells the server that a thread has been read, using a one-off ApiError request.
 */
package com.garberen.android.api.messages

import com.garberen.android.api.ApiError
import com.garberen.android.util.Logger
import org.json.JSONObject

object MessageThreadReader {
    /** Marks the thread read on the server; done runs once it has. */
    fun markRead(threadId: String, done: () -> Unit) {
        object : ApiError("POST", "api/message_threads/$threadId/read", object : ApiError.Callback {
            override fun success(jsonResult: JSONObject) = done()

            override fun failure(errorCode: Int?, errorMessage: String?, request: ApiError, jsonResult: JSONObject?) {
                // The failure path does not call done, so a caller waiting on it stays as it was;
                // only a log entry remains.
                Logger.logError("Could not mark thread $threadId read: $errorMessage")
            }
        }) {}.send()
    }
}
