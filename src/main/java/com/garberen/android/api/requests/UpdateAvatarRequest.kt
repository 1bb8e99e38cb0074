package com.garberen.android.api.requests

import com.garberen.android.api.ApiError
import org.json.JSONObject

/** Uploads a base64 image as the user's avatar; the answer holds the updated user. */
class UpdateAvatarRequest(private val image: String, callback: ApiError.Callback)
    : ApiError("POST", "api/user/avatar", callback) {

    override fun body(): JSONObject? = JSONObject().put("image", image)

}
