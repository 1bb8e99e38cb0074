/*
 * Posts the text as a new message on a community post, whose id picks the path; the text goes
 * under the body key.
 */
package com.garberen.android.api.community

import com.garberen.android.api.ApiError
import com.garberen.android.models.messagables.CommunityPost
import org.json.JSONObject

class SendCommunityPostMessageRequest(post: CommunityPost, private val text: String, callback: ApiError.Callback) :
    ApiError("POST", "api/community_posts/${post.id}/messages", callback) {
    override fun body(): JSONObject = JSONObject().put("body", text)
}
