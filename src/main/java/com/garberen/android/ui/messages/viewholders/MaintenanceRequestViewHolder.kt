/*
 * Fills a list row for a maintenance request with an optional image and category, a summary, a
 * status line and a line about resident availability. The item's status string is mapped to a
 * localized label and then formatted into the info text. When no resident is required, the last
 * line shows the current building's name from the Application singleton instead.
 */
package com.garberen.android.ui.messages.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.Application
import com.garberen.android.models.messagables.MaintenanceRequestMessagable
import com.garberen.android.util.ImageLoader
import com.garberen.android.util.Logger
import com.garberen.android.util.ViewUtils
import com.garberen.orionseattle.R

class MaintenanceRequestViewHolder constructor(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    fun bind(maintenanceRequestMessagable: MaintenanceRequestMessagable) {
        with(itemView) {
            val image = itemView
                .findViewById<ImageView>(R.id.messagableMaintenanceRequestImage)
            // The image view's visibility follows whether imageUrl is null or empty. load is still
            // called with the URL in both cases.
            ViewUtils
                .setVisible(image, !maintenanceRequestMessagable.imageUrl.isNullOrEmpty())
            ImageLoader.load(image, maintenanceRequestMessagable.imageUrl)

            // Matching is exact and case sensitive, so "Open" or "OPEN" falls to else, is logged,
            // and shows "-" in the info text.
            val status = when (maintenanceRequestMessagable.status) {
                "new" -> context
                    .getString(R.string.messagable_maintenance_request_status_new)
                "open" -> context
                    .getString(R.string.messagable_maintenance_request_status_open)
                "closed" -> context
                    .getString(R.string.messagable_maintenance_request_status_closed)
                else -> {
                    Logger.log(
                        "Unknown maintenance request status: ${maintenanceRequestMessagable.status}"
                    )
                    "-"
                }
            }

            itemView
                .findViewById<TextView>(R.id.messagableMaintenanceRequestInfoText)
                .text = context
                .getString(R.string.messagable_maintenance_request_card_info, status)

            itemView
                .findViewById<TextView>(R.id.messagableMaintenanceRequestSummaryText)
                .text = maintenanceRequestMessagable.summary

            val category = itemView
                .findViewById<TextView>(R.id.messagableMaintenanceRequestCategoryText)
            // Category visibility comes from the same null-or-empty check. The text is set even
            // when the view is hidden.
            ViewUtils.setVisible(category, !maintenanceRequestMessagable.category.isNullOrEmpty())
            category.text = maintenanceRequestMessagable.category

            // When residentRequired is true, residentAvailability is formatted into a string
            // resource. Otherwise the building name takes its place.
            itemView
                .findViewById<TextView>(R.id.messagableMaintenanceRequestResidentRequiredText)
                .text = if (maintenanceRequestMessagable.residentRequired) {
                context.getString(
                    R.string.messagable_maintenance_request_resident_availability,
                    maintenanceRequestMessagable.residentAvailability
                )
            } else {
                Application.getInstance().currentBuilding.name
            }
        }
    }
}
