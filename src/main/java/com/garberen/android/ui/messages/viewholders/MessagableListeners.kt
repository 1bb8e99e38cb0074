/*
 * Listeners for the views of messagable cards. The building-tile and document listeners open the
 * item's url in whatever activity handles ACTION_VIEW. The photo listener hides a community post's
 * photo when it fails to load, and the dismiss listener closes a dialog.
 */
package com.garberen.android.ui.messages.viewholders

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import com.garberen.android.models.messagables.BuildingTileMessagable
import com.garberen.android.models.messagables.DocumentMessagable
import com.garberen.android.util.ImageLoader
import com.garberen.android.util.ViewUtils
import com.garberen.orionseattle.R

/**
 * The activity is started from the view's context, and the url is handed to Uri.parse without
 * being checked.
 */
private fun openUrl(view: View, url: String) {
    view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}

/**
 * Opens the stored tile's url; the clicked view passed to onClick goes unused.
 */
class BuildingTileClickListener(private val view: View, private val tile: BuildingTileMessagable) : View.OnClickListener {
    override fun onClick(v: View?) = openUrl(view, tile.url)
}

class DocumentClickListener(private val view: View, private val document: DocumentMessagable) : View.OnClickListener {
    override fun onClick(v: View?) = openUrl(view, document.url)
}

/** Hides the community post's photo when it fails to load. */
class PhotoLoadListener(private val itemView: View) : ImageLoader.Listener {
    /**
     * Nothing to do on success, since the photo stays visible as laid out.
     */
    override fun onLoaded() {}

    override fun onFailed() = ViewUtils.setVisible(itemView.findViewById(R.id.messagableCommunityPostPhoto), false)
}

class FullscreenDismissListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) = dialog.dismiss()
}
