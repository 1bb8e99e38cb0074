/*
 * Serializable maintenance request data; id defaults to null and is set when the request is built
 * from a message card.
 */
package com.garberen.android.model

import java.io.Serializable

class MaintenanceRequest(
    val summary: String,
    val image: String?,
    val unitEntryRestricted: Boolean,
    val scheduleInfo: String,
    val pickListItemIds: List<String>,
    val id: String? = null
) : Serializable
