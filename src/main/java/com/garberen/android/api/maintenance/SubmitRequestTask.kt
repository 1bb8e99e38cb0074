/*
 * Sends a new maintenance request as JSON; send, reached through execute, calls body to build the
 * payload.
 */
package com.garberen.android.api.maintenance

import com.garberen.android.api.ApiError
import com.garberen.android.model.MaintenanceRequest
import org.json.JSONArray
import org.json.JSONObject

/** Sends a new maintenance request. */
class SubmitRequestTask(private val request: MaintenanceRequest, callback: ApiError.Callback) :
    ApiError("POST", "api/maintenance_requests", callback) {

    /**
     * A null image drops the image key, as JSONObject.put with null removes the mapping; the
     * pick-list ids go as a JSON array.
     */
    override fun body(): JSONObject = JSONObject()
        .put("summary", request.summary)
        .put("image", request.image)
        .put("unit_entry_restricted", request.unitEntryRestricted)
        .put("schedule_info", request.scheduleInfo)
        .put("pick_list_item_ids", JSONArray(request.pickListItemIds))

    /**
     * Another name for send; the answer reaches the callback on the main thread.
     */
    fun execute() = send()
}
