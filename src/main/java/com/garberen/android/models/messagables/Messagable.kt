package com.garberen.android.models.messagables

import org.json.JSONObject
import java.io.Serializable

/** The object a message thread is about, shown as a card above its messages. */
interface Messagable : Serializable {
    companion object {
        /** The messagable for a thread's type, or null for a type without a card. */
        fun from(type: String?, json: JSONObject): Messagable? = when (type) {
            "BuildingTile" -> BuildingTileMessagable(json)
            "CommunityPost" -> CommunityPost(json)
            "Deal" -> DealMessagable(json)
            "Document" -> DocumentMessagable(json)
            "Event" -> EventMessagable(json)
            "MaintenanceRequest" -> MaintenanceRequestMessagable(json)
            else -> null
        }
    }
}
