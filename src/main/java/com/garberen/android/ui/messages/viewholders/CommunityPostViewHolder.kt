/*
 * Shows a community post in a list row, with its subject and description as text and an optional
 * photo that opens full screen when tapped. bind uses photoUrl to decide whether the photo view is
 * shown. showFullscreenPhoto builds a separate dialog that loads the same URL again and gives its
 * photo a FullscreenDismissListener.
 */
package com.garberen.android.ui.messages.viewholders

import android.app.Dialog
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.models.messagables.CommunityPost
import com.garberen.android.util.ImageLoader
import com.garberen.orionseattle.R

class CommunityPostViewHolder constructor(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    fun bind(communityPost: CommunityPost) {
        val title = itemView
            .findViewById<TextView>(R.id.messagableCommunityPostSubject)
        title.text = communityPost.subject

        val description = itemView
            .findViewById<TextView>(R.id.messagableCommunityPostDescription)
        description.text = communityPost.description

        // Rows are recycled, so both branches set visibility. A row that last showed a post
        // without a photo has a gone photo view, which must be made visible again, and the
        // reverse.
        if (communityPost.photoUrl != null) {
            val photo = itemView
                .findViewById<ImageView>(R.id.messagableCommunityPostPhoto)
            photo.visibility = View.VISIBLE

            ImageLoader.load(photo, communityPost.photoUrl, PhotoLoadListener(itemView))

            photo.setOnClickListener { showFullscreenPhoto(communityPost.photoUrl) }
        } else {
            val photo = itemView
                .findViewById<ImageView>(R.id.messagableCommunityPostPhoto)
            photo.visibility = View.GONE
        }
    }

    private fun showFullscreenPhoto(url: String) {
        val context = itemView.context

        Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
            .apply {
                // Window features must be requested before setContentView adds content, so this
                // call has to come first.
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                // The dialog is not cancelable, so the back key and touches outside it do not
                // close it.
                setCancelable(false)
                setContentView(R.layout.fullscreen_image_view_layout)

                findViewById<ImageView>(R.id.fullscreenPhoto)
                    .also {
                        ImageLoader.load(it, url)
                        it.setOnClickListener(FullscreenDismissListener(this))
                    }

                show()
            }
    }
}
