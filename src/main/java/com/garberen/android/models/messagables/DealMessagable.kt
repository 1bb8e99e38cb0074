/*
 * Card data for a thread about a deal; dealId refers to the deal, and only the image may be null.
 */
package com.garberen.android.models.messagables

import com.garberen.android.model.string
import org.json.JSONObject

class DealMessagable(json: JSONObject) : Messagable {
    val dealId: String = json.optString("deal_id")
    val imageUrl: String? = json.string("image_url")
    val company: String = json.optString("company")
    val category: String = json.optString("category")
    val subtitle: String = json.optString("subtitle")
}
