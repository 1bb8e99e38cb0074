/*
 * A community post shown as a thread's card; its id picks the path for messages sent to it.
 */
package com.garberen.android.models.messagables

import com.garberen.android.model.string
import org.json.JSONObject

class CommunityPost(json: JSONObject) : Messagable {
    val id: String = json.optString("id")
    val subject: String = json.optString("subject")
    val description: String = json.optString("description")
    val photoUrl: String? = json.string("photo_url")
}
