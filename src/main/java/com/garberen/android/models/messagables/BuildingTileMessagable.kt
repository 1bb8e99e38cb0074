/*
 * Card data for a thread about a building tile; missing strings become empty, except the image,
 * which may be null.
 */
package com.garberen.android.models.messagables

import com.garberen.android.model.string
import org.json.JSONObject

class BuildingTileMessagable(json: JSONObject) : Messagable {
    val imageUrl: String? = json.string("image_url")
    val title: String = json.optString("title")
    val subtitle: String = json.optString("subtitle")
    val url: String = json.optString("url")
}
