/*
 * Card data for a thread about an event; eventCalendarId names the calendar it belongs to, and
 * only the image may be null.
 */
package com.garberen.android.models.messagables

import com.garberen.android.model.string
import org.json.JSONObject

class EventMessagable(json: JSONObject) : Messagable {
    val eventCalendarId: String = json.optString("event_calendar_id")
    val messagableId: String = json.optString("messagable_id")
    val name: String = json.optString("name")
    val time: String = json.optString("time")
    val description: String = json.optString("description")
    val imageUrl: String? = json.string("image_url")
}
