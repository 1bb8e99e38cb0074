/*
 * Card data for a thread about a maintenance request, plus a MaintenanceRequest rebuilt from the
 * same fields so that messages can be sent about it.
 */
package com.garberen.android.models.messagables

import com.garberen.android.model.MaintenanceRequest
import com.garberen.android.model.string
import org.json.JSONObject

class MaintenanceRequestMessagable(json: JSONObject) : Messagable {
    val imageUrl: String? = json.string("image_url")
    val status: String = json.optString("status")
    val summary: String = json.optString("summary")
    val category: String? = json.string("category")
    val residentRequired: Boolean = json.optBoolean("resident_required")
    /**
     * A null availability becomes an empty scheduleInfo in the request below; residentRequired
     * fills unitEntryRestricted and the pick-list ids stay empty.
     */
    val residentAvailability: String? = json.string("resident_availability")
    /** The request this card is about; messages about it are sent with its id. */
    val maintenanceRequest = MaintenanceRequest(summary, imageUrl, residentRequired, residentAvailability.orEmpty(), emptyList(), json.optString("id"))
}
