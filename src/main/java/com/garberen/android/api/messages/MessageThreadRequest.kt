/*
 * Fetches one message thread by id, as a GET with no body.
 */
package com.garberen.android.api.messages

import com.garberen.android.api.ApiError

class MessageThreadRequest(threadId: String, callback: ApiError.Callback) :
    ApiError("GET", "api/message_threads/$threadId", callback)
