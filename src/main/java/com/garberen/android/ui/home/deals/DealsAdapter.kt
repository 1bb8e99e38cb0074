package com.garberen.android.ui.home.deals

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.model.Deal
import com.garberen.android.util.ImageLoader
import com.garberen.android.util.inflate
import com.garberen.orionseattle.R

/**
 * One row per deal; a tap on a row calls onDealClick with its deal.
 */
class DealsAdapter(private val onDealClick: (deal: Deal) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var deals: List<Deal> = emptyList()

    fun setDeals(deals: List<Deal>) {
        this.deals = deals
        notifyDataSetChanged()
    }

    override fun getItemCount() = deals.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(inflate(parent, R.layout.row_deal)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val deal = deals[position]
        ImageLoader.load(holder.itemView.findViewById<ImageView>(R.id.rowDealImage), deal.imageUrl)
        holder.itemView.findViewById<TextView>(R.id.rowDealCompany).text = deal.company
        holder.itemView.findViewById<TextView>(R.id.rowDealTitle).text = deal.title
        holder.itemView.setOnClickListener { onDealClick(deal) }
    }
}
