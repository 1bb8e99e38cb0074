/*
 * Pages one view per featured deal inside a ViewPager. Each page is inflated on demand and loads
 * the deal image. A tap on the page reports that page's deal through onDealClick. The page view
 * itself serves as the key object, so isViewFromObject compares it with the view and destroyItem
 * removes it.
 */
package com.garberen.android.ui.home.deals

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.garberen.orionseattle.R.id as Id
import com.garberen.android.model.Deal
import com.garberen.android.util.inflate
import com.garberen.android.util.ImageLoader
import com.garberen.orionseattle.R

class FeaturedDealsPagerAdapter(
        private val featuredDeals: List<Deal>,
        private val onDealClick: (deal: Deal) -> Unit)
    : PagerAdapter() {

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount(): Int {
        return featuredDeals.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = inflate(container, R.layout.row_featured_deal)
        // The deal is captured per page, so a click reports the deal of its own page even after
        // paging.
        val deal = featuredDeals[position]
        ImageLoader.load(view.findViewById<ImageView>(Id.rowFeaturedDealImage), deal.imageUrl)
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onDealClick(deal)
            }
        })
        // PagerAdapter leaves adding to the caller's code, so the page must be attached here
        // before it is returned.
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // Removes the page view returned by instantiateItem.
        container.removeView(obj as View)
    }

}
