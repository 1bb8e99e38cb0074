package com.garberen.android.api.messages

import com.garberen.android.api.ApiError

/** The inbox: {"message_threads": [...]}. */
class MessageThreadsRequest(callback: Callback) : ApiError("GET", "api/message_threads", callback)
