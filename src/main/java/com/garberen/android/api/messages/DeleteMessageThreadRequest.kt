package com.garberen.android.api.messages

import com.garberen.android.api.ApiError

class DeleteMessageThreadRequest(threadId: String, callback: Callback) :
    ApiError("DELETE", "api/message_threads/$threadId", callback)
