package com.garberen.android.model

import org.json.JSONObject
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Message(json: JSONObject) : Serializable {
    val body: String = json.optString("body")
    val authorName: String = json.optString("author_name")
    val createdAt: Date = parseDate(json.string("created_at"))
}

/** The string under name, or null when it is missing or null. */
internal fun JSONObject.string(name: String): String? = if (isNull(name)) null else getString(name)

/** An API timestamp such as 2024-05-01T10:00:00Z; now when there is none. */
internal fun parseDate(value: String?): Date =
    value?.let { SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX", Locale.US).parse(it) } ?: Date()
