/*
 * Shows a document message as a single underlined link. A click on the link goes to a
 * DocumentClickListener built from the row view and the document.
 */
package com.garberen.android.ui.messages.viewholders

import android.os.Build
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.models.messagables.DocumentMessagable
import com.garberen.orionseattle.R

class DocumentViewHolder constructor(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    fun bind(document: DocumentMessagable) {
        with(itemView) {
            // The name is escaped and put into the underlined format string, and the result is
            // parsed as HTML, which produces the underline.
            val underlinedText = context.getString(R.string.underlined, TextUtils.htmlEncode(document.name))
            val link = itemView
                .findViewById<TextView>(R.id.messagableDocumentLinkView)
            // Html.fromHtml with flags exists from API 24 (N), and older devices use the
            // deprecated single-argument form. Because the name is escaped first, a name such as
            // A&B becomes A&amp;B and is shown again as A&B instead of being read as markup.
            link.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(underlinedText, Html.FROM_HTML_MODE_LEGACY)
            } else {
                @Suppress("DEPRECATION")
                Html.fromHtml(underlinedText)
            }

            // Only the link text gets the listener, not the whole row.
            link.setOnClickListener(DocumentClickListener(this, document))
        }
    }
}
