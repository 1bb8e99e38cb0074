/*
 * Supplies the single header row of the deals list, whose holder shows the featured deals and the
 * category strip. The given DealsAdapter goes to addDelegate when the adapter is built. The two
 * lists are kept here and handed to the holder together on every bind. Each setter stores a new
 * list and refreshes position 0, where the header is assumed to sit.
 */
package com.garberen.android.ui.home.deals

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.model.Category
import com.garberen.android.model.Deal
import com.garberen.android.util.BaseListAdapter
import com.garberen.android.util.inflate
import com.garberen.orionseattle.R

class DealsHeaderAdapter(
        dealsAdapter: DealsAdapter,
        private val onDealClick: (deal: Deal) -> Unit,
        private val onCategorySelected: (category: Category) -> Unit
) : BaseListAdapter() {

    private var featuredDeals: List<Deal> = emptyList()
    private var categories: List<Category> = emptyList()

    init {
        addDelegate(dealsAdapter)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // The cast holds only while createHolder is the sole factory, because it builds nothing
        // but DealsHeaderViewHolder.
        bindHolder(holder as DealsHeaderViewHolder, position, payloads)
    }

    fun createHolder(parent: ViewGroup, viewType: Int): DealsHeaderViewHolder {
        return DealsHeaderViewHolder(
                inflate(parent, R.layout.row_deals_header),
                onDealClick,
                onCategorySelected
        )
    }

    fun bindHolder(holder: DealsHeaderViewHolder, position: Int, payloads: MutableList<Any>) {
        // Position and payloads are ignored, so any refresh redraws both sections from the stored
        // lists.
        holder.bind(featuredDeals, categories)
    }

    fun setFeaturedDeals(deals: List<Deal>?) {
        // A null list is ignored and the previous one stays. An equal list skips the refresh, so
        // repeated emissions of the same data do not rebind the header.
        if (featuredDeals != deals && deals != null) {
            featuredDeals = deals
            notifyItemChanged(0)
        }
    }

    fun setCategories(categories: List<Category>?) {
        if (this.categories != categories && categories != null) {
            this.categories = categories
            notifyItemChanged(0)
        }
    }

}
