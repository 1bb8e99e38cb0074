/*
 * Sends the chosen term option and the signature for the lease renewal.
 */
package com.garberen.android.api.requests

import com.garberen.android.api.ApiError
import org.json.JSONObject

/** Signs the lease renewal for the chosen term option. */
class LeaseRenewalSignatureRequest(
        private val termOptionId: String,
        private val signature: String,
        callback: ApiError.Callback) : ApiError("POST", "api/lease_renewal/signature", callback) {

    /**
     * Both values go as strings in one JSON object, which send posts to the signature endpoint.
     */
    override fun body(): JSONObject? = JSONObject()
            .put("term_option_id", termOptionId)
            .put("signature", signature)

}
