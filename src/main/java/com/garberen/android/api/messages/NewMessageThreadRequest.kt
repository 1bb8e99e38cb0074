package com.garberen.android.api.messages

import com.garberen.android.api.ApiError
import org.json.JSONObject

/** Starts a thread with its first message; the answer is {"message_thread": {...}}. */
class NewMessageThreadRequest(private val subject: String, private val text: String, callback: Callback) :
    ApiError("POST", "api/message_threads", callback) {

    override fun body(): JSONObject = JSONObject().put("subject", subject).put("body", text)
}
