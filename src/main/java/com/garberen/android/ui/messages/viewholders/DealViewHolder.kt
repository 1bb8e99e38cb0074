/*
 * Fills a list row for a deal message with its image, company, category and subtitle, and makes
 * the whole row open the deal screen. bind sets a fresh DealClickListener each time. The listener
 * keeps the row view and the bound item, and on a click it starts DealActivity with the item's
 * dealId.
 */
package com.garberen.android.ui.messages.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.models.messagables.DealMessagable
import com.garberen.android.ui.home.deals.DealActivity
import com.garberen.android.util.ImageLoader
import com.garberen.orionseattle.R

class DealViewHolder constructor(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    fun bind(dealMessagable: DealMessagable) {
        with(itemView) {
            val image = itemView
                .findViewById<ImageView>(R.id.messagableDealImage)
            ImageLoader.load(image, dealMessagable.imageUrl)

            val company = itemView
                .findViewById<TextView>(R.id.messagableDealCompanyText)
            company.text = dealMessagable.company

            val category = itemView
                .findViewById<TextView>(R.id.messagableDealCategory)
            category.text = dealMessagable.category

            val subtitleText = itemView
                .findViewById<TextView>(R.id.messagableDealSubtitleText)
            subtitleText.text = dealMessagable.subtitle

            setOnClickListener(DealClickListener(this, dealMessagable))
        }
    }

    class DealClickListener(
        private val itemView: View,
        private val dealMessagable: DealMessagable
    ) : View.OnClickListener {

        /**
         * The clicked view v is ignored. The stored row view supplies the context, and
         * createIntent gets only the dealId, not the whole item.
         */
        override fun onClick(v: View?) {
            itemView.context
                .apply {
                    DealActivity
                        .createIntent(this, dealMessagable.dealId)
                        .also { startActivity(it) }
                }
        }
    }
}
