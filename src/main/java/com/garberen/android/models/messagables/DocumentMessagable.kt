/*
 * A document's name and link, shown as a thread's card.
 */
package com.garberen.android.models.messagables

import org.json.JSONObject

class DocumentMessagable(json: JSONObject) : Messagable {
    val name: String = json.optString("name")
    val url: String = json.optString("url")
}
