/*
 * Posts the text as a new message under the maintenance request's id, as a JSON object with a body
 * key.
 */
package com.garberen.android.api.maintenance

import com.garberen.android.api.ApiError
import com.garberen.android.model.MaintenanceRequest
import org.json.JSONObject

class SendMaintenanceRequestMessageRequest(maintenanceRequest: MaintenanceRequest, private val text: String, callback: ApiError.Callback) :
    ApiError("POST", "api/maintenance_requests/${maintenanceRequest.id}/messages", callback) {
    override fun body(): JSONObject = JSONObject().put("body", text)
}
