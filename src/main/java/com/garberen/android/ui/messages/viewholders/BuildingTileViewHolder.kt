/*
 * Fills a list row for a building tile message: the image URL goes to ImageLoader for the row's
 * image view, and the title and subtitle fill two text views.
 */
package com.garberen.android.ui.messages.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.models.messagables.BuildingTileMessagable
import com.garberen.android.util.ImageLoader
import com.garberen.orionseattle.R

class BuildingTileViewHolder constructor(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    fun bind(buildingTileMessagable: BuildingTileMessagable) {
        with(itemView) {
            val image = itemView
                .findViewById<ImageView>(R.id.messagableBuildingTileImage)
            ImageLoader.load(image, buildingTileMessagable.imageUrl)

            val title = itemView
                .findViewById<TextView>(R.id.messagableBuildingTileTitleText)
            title.text = buildingTileMessagable.title

            val subtitle = itemView
                .findViewById<TextView>(R.id.messagableBuildingTileSubtitleText)
            subtitle.text = buildingTileMessagable.subtitle

            // Inside with, this is the row view itself, so the whole row is clickable. Replacing
            // the listener on each bind keeps clicks tied to the tile that is bound now.
            setOnClickListener(BuildingTileClickListener(this, buildingTileMessagable))
        }
    }
}
