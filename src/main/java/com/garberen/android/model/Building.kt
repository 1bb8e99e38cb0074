/*
 * The signed-in building, read field by field from the stored account JSON.
 */
package com.garberen.android.model

import org.json.JSONObject

class Building(json: JSONObject) {
    val name: String = json.optString("name")
    val paymentPortalUrl: String = json.optString("payment_portal_url")
    /**
     * Null when the key is missing or null, unlike the optString fields, which fall back to an
     * empty string.
     */
    val emergencyPhone: String? = json.string("emergency_phone")
    val unitEntryAuthorization: String = json.optString("unit_entry_authorization")
    val subheader: String = json.optString("subheader")
    val eventCalendarId: String = json.optString("event_calendar_id")
    /**
     * A missing array gives an empty list, so hasPickLists returns false.
     */
    val pickLists: List<PickList> = json.optJSONArray("pick_lists")?.let { a -> List(a.length()) { PickList(a.getJSONObject(it)) } } ?: emptyList()

    fun hasPickLists() = pickLists.isNotEmpty()
}
