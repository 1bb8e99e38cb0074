/*
 * Draws the deals header: a pager of featured deals with a company caption and page indicator, and
 * a horizontal row of category buttons. The row starts with Category.all(). bind is the entry
 * point. It always redraws the pager but rebuilds the category row only when the list differs from
 * the one last drawn. The selected category lives on the holder, so a rebuilt row keeps its
 * highlight. A tap goes through CategoryClickListener, which stores the selection, restyles the
 * rows and only then reports the category.
 */
package com.garberen.android.ui.home.deals

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chahinem.pageindicator.PageIndicator
import com.garberen.orionseattle.R.id as Id
import com.garberen.android.model.Category
import com.garberen.android.model.Deal
import com.garberen.android.util.childrenOf
import com.garberen.android.util.inflate
import com.garberen.orionseattle.R

class DealsHeaderViewHolder(
        itemView: View,
        private val onDealClick: (deal: Deal) -> Unit,
        private val onCategorySelected: (category: Category) -> Unit)
    : RecyclerView.ViewHolder(itemView) {

    /**
     * The list last drawn, compared by value. It is null until the first bind, so the first bind
     * always builds the row.
     */
    private var categories: List<Category>? = null
    private val buttonColor = ContextCompat.getColor(itemView.context, R.color.colorButton)
    private val whiteColor = ContextCompat.getColor(itemView.context, R.color.white)
    private val textButtonColor = ContextCompat.getColor(itemView.context, R.color.colorTextButton)
    private val headerColor = ContextCompat.getColor(itemView.context, R.color.colorHeader)
    /**
     * It starts at Category.all(), the same value prepended to the row, so the "all" button is
     * highlighted before any tap.
     */
    private var selectedCategory: Category = Category.all()

    fun bind(featuredDeals: List<Deal>, categories: List<Category>) {
        showFeaturedDeals(featuredDeals)
        showCategories(categories)
    }

    private fun showFeaturedDeals(deals: List<Deal>) {
        if (deals.isNotEmpty()) {
            itemView.findViewById<FrameLayout>(Id.dealsHeaderFeaturedContainer).visibility = View.VISIBLE
            // A new adapter is built on every bind with a non-empty list, so the pager always
            // reflects the latest featured deals.
            val adapter = FeaturedDealsPagerAdapter(deals, onDealClick)
            // The first page's company is shown before any page change
            itemView.findViewById<ViewPager>(Id.dealsHeaderFeaturedPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) { }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { }

                // It indexes the deals list captured by this bind, so the caption only matches
                // when that list is the pager's current data.
                override fun onPageSelected(position: Int) {
                    itemView.findViewById<TextView>(Id.rowFeaturedDealCompany).text = deals[position].company
                }
            }.apply { onPageSelected(0) })
            itemView.findViewById<ViewPager>(Id.dealsHeaderFeaturedPager).adapter = adapter
            // A single page has nothing to page between, so the indicator is hidden. For two or
            // more pages it is shown and attached to the pager, which already has its adapter.
            if (deals.size == 1) {
                itemView.findViewById<PageIndicator>(Id.dealsHeaderFeaturedIndicator).visibility = View.GONE
            } else {
                itemView.findViewById<PageIndicator>(Id.dealsHeaderFeaturedIndicator).visibility = View.VISIBLE
                itemView.findViewById<PageIndicator>(Id.dealsHeaderFeaturedIndicator).attachTo(itemView.findViewById<ViewPager>(Id.dealsHeaderFeaturedPager))
            }
        } else {
            itemView.findViewById<FrameLayout>(Id.dealsHeaderFeaturedContainer).visibility = View.GONE
        }
    }

    private fun showCategories(categories: List<Category>) {
        // List equality is element-wise, so an equal list keeps the existing views and highlight
        // untouched.
        if (this.categories == categories) return
        this.categories = categories
        val container = itemView.findViewById<LinearLayout>(Id.categoriesLayout)
        // The views are cleared before the empty check, so an empty list leaves the strip blank
        // rather than stale.
        container.removeAllViews()
        if (categories.isEmpty()) return
        (listOf(Category.all()) + categories).forEach {
            val categoryView = inflate(container, R.layout.row_deals_category)
            container.addView(categoryView)
            // The tag holds the category so highlightCategory can match views to categories by
            // equality.
            categoryView.tag = it
            categoryView.setOnClickListener(CategoryClickListener(it, this))
            categoryView.findViewById<TextView>(Id.categoryName).text = it.name
            categoryView.findViewById<ImageView>(Id.categoryIcon).setImageResource(it.iconResource())
            // highlightCategory walks only the rows added so far. For example, if the second row
            // is selected, adding it resets the first row to default and marks the second.
            if (selectedCategory == it) highlightCategory(it)
        }
        // The last category gets no right margin
        val lastChild = container.childrenOf().lastOrNull()
        if (lastChild != null) {
            (lastChild.layoutParams as ViewGroup.MarginLayoutParams).apply {
                // Only the right margin changes; the other three are read back from the same
                // params. LinearLayout children carry MarginLayoutParams, so the cast holds.
                setMargins(leftMargin, topMargin, 0, bottomMargin)
            }
            // The margin edit takes effect only after a new layout pass.
            lastChild.requestLayout()
        }
    }

    private fun highlightCategory(category: Category) {
        // Every row is reset first, so at most the rows whose tag equals the category end up
        // selected. If no tag matches, all rows show the default style.
        itemView.findViewById<LinearLayout>(Id.categoriesLayout).childrenOf().forEach {
            applyDefaultStyle(it)
            if (it.tag == category) {
                applySelectedStyle(it)
            }
        }
    }

    private fun applySelectedStyle(categoryView: View) {
        categoryView.setBackgroundColor(buttonColor)
        categoryView.findViewById<TextView>(Id.categoryName).setTextColor(textButtonColor)
        categoryView.findViewById<ImageView>(Id.categoryIcon).setColorFilter(textButtonColor, PorterDuff.Mode.SRC_IN)
        // The selected style sets both a colour filter and a tint list, while the default style
        // resets only the filter.
        categoryView.findViewById<ImageView>(Id.categoryIcon).imageTintList = ColorStateList.valueOf(textButtonColor)
    }

    private fun applyDefaultStyle(categoryView: View) {
        categoryView.setBackgroundColor(whiteColor)
        categoryView.findViewById<TextView>(Id.categoryName).setTextColor(headerColor)
        categoryView.findViewById<ImageView>(Id.categoryIcon).setColorFilter(headerColor, PorterDuff.Mode.SRC_IN)
    }

    /**
     * Maps the server icon string to a drawable. Any unknown or missing value falls back to the
     * market icon, the same as "icon-market".
     */
    private fun Category.iconResource(): Int {
        return when (icon) {
            "icon-bell" -> R.drawable.ic_bell
            "icon-dining" -> R.drawable.ic_dining
            "icon-dumbbell" -> R.drawable.ic_dumbbell
            "icon-entertainment" -> R.drawable.ic_entertainment
            "icon-lotus-flower" -> R.drawable.ic_lotus_flower
            "icon-shopping" -> R.drawable.ic_shopping
            "icon-market" -> R.drawable.ic_market
            "icon-sign-post" -> R.drawable.ic_sign_post
            "icon-paw" -> R.drawable.ic_paw
            "icon-pay" -> R.drawable.ic_pay
            else -> R.drawable.ic_market
        }
    }

    /**
     * A nested class can reach the holder's private members, so it keeps an explicit holder
     * reference for the selection state.
     */
    private class CategoryClickListener(
            private val category: Category,
            private val holder: DealsHeaderViewHolder) : View.OnClickListener {

        override fun onClick(view: View) {
            // The selection is stored before the callback, so a rebuild triggered by that callback
            // already sees the new selection.
            holder.selectedCategory = category
            holder.highlightCategory(category)
            holder.onCategorySelected(category)
        }

    }

}
