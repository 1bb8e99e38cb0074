/*
 * Posts a reply to a thread, with the thread's id in the path and the text as body.
 */
package com.garberen.android.api.messages

import com.garberen.android.api.ApiError
import com.garberen.android.model.MessageThread
import org.json.JSONObject

class ReplyMessageRequest(thread: MessageThread, private val text: String, callback: ApiError.Callback) :
    ApiError("POST", "api/message_threads/${thread.id}/messages", callback) {
    override fun body(): JSONObject = JSONObject().put("body", text)
}
