/*
 * Fields are read one by one from the API's JSON; absent optional keys give an empty list, zero,
 * false, null or the current time instead of failing.
 */
package com.garberen.android.model

import com.garberen.android.models.messagables.Messagable
import org.json.JSONObject
import java.io.Serializable
import java.util.Date

/** A thread of messages, built from the API's JSON; id is null for a conversation not created yet. */
class MessageThread(json: JSONObject) : Serializable {
    val id: String? = json.string("id")
    val subject: String? = json.string("subject")
    val messages: List<Message> = json.optJSONArray("messages")?.let { a -> List(a.length()) { Message(a.getJSONObject(it)) } } ?: emptyList()
    /**
     * Falls back to the count of parsed messages: three messages and no message_count give 3.
     */
    val messageCount: Int = json.optInt("message_count", messages.size)
    /**
     * The only var here, so the read state can change after parsing.
     */
    var isRead: Boolean = json.optBoolean("is_read")
    /**
     * A missing or null updated_at becomes the current time through parseDate.
     */
    val updatedAt: Date = parseDate(json.string("updated_at"))
    val latestMessagePreview: String? = json.string("latest_message_preview")
    val objectType: String? = json.string("object_type")
    val avatarUrl: String? = json.string("avatar_url")
    val canReply: Boolean = json.optBoolean("can_reply")
    val type: String? = json.string("type")
    /**
     * Parsed only when a messagable object is present, and picked by type, so an unknown type
     * gives null.
     */
    val messagable: Messagable? = json.optJSONObject("messagable")?.let { Messagable.from(type, it) }
}
