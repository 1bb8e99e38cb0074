/*
 * Drives the deals screen with Robolectric after signing in through StandIn, then reads results
 * back by creating and binding RecyclerView rows by hand instead of relying on layout. The tests
 * treat row 0 as the header holding the featured pager and category strip, and rows 1 onward as
 * deals. The activity is built lazily on first touch, so a test can set the api.base_url property
 * before the screen starts loading. The last two tests reach DealsViewModel.filterDeals by
 * reflection and exercise DealsHeaderAdapter directly with no activity.
 */
package com.garberen.android.ui.home.deals

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.garberen.android.StandIn
import com.garberen.android.model.Category
import com.garberen.android.model.Deal
import com.garberen.android.util.childrenOf
import com.garberen.orionseattle.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class DealsActivityTest {
    /**
     * Lazy, so the activity is created only when a test first reads it; showsLoadingThenTheError
     * relies on this to point api.base_url at a silent socket before the screen exists.
     */
    private val activity by lazy { Robolectric.buildActivity(DealsActivity::class.java).setup().get() }
    private val list get() = activity.findViewById<RecyclerView>(R.id.dealsRecycler)
    private val pets = Category("Pets", "icon-paw")
    /**
     * The color a selected category chip must have, compared against the chip's ColorDrawable
     * background.
     */
    private val selected get() = ContextCompat.getColor(RuntimeEnvironment.getApplication(), R.color.colorButton)

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.signIn()
    }

    /**
     * Five items are the header plus the four deals named in showsFeaturedCategoriesAndEveryDeal.
     */
    private fun load() = StandIn.idleUntil { list.adapter!!.itemCount == 5 }
    /**
     * Creates and binds a fresh holder for the position instead of reading a laid-out child, so it
     * works whatever the recycler has measured; each call builds a new view.
     */
    private fun row(position: Int) = list.adapter!!.let { a ->
        a.createViewHolder(list, a.getItemViewType(position)).also { a.bindViewHolder(it, position) }.itemView
    }
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.categories() = findViewById<LinearLayout>(R.id.categoriesLayout).childrenOf()
    private fun View.category(name: String) = categories().first { it.text(R.id.categoryName) == name }
    /**
     * Throws ClassCastException if the background is not a plain ColorDrawable.
     */
    private fun View.color() = (background as ColorDrawable).color
    /**
     * Starts at 1 to skip the header; with five items this reads positions 1 to 4.
     */
    private fun companies() = (1 until list.adapter!!.itemCount).map { row(it).text(R.id.rowDealCompany) }
    /**
     * Only the category varies, so equality in the filter test turns on which deals are kept.
     */
    private fun deal(category: String) = Deal("d", "Co", "Title", "", null, category, true)

    @Test
    fun showsFeaturedCategoriesAndEveryDeal() {
        load()
        val header = row(0)
        // Two featured deals give two pages and a visible indicator, whereas the header test
        // expects GONE for a single deal.
        assertEquals(2, header.findViewById<ViewPager>(R.id.dealsHeaderFeaturedPager).adapter!!.count)
        assertEquals("Pike Bistro", header.text(R.id.rowFeaturedDealCompany))
        assertEquals(View.VISIBLE, header.findViewById<View>(R.id.dealsHeaderFeaturedIndicator).visibility)
        assertEquals(listOf("All", "Dining", "Fitness", "Shopping", "Pets"), header.categories().map { it.text(R.id.categoryName) })
        assertEquals(listOf("Pike Bistro", "Cascade Gym", "Corner Market", "Happy Paws"), companies())
    }

    @Test
    fun showsLoadingThenTheError() {
        val silent = ServerSocket(0) // answers nothing: the load runs until the socket closes
        System.setProperty("api.base_url", "http://127.0.0.1:${silent.localPort}/")
        val loading = activity.findViewById<View>(R.id.dealsLoading)
        assertEquals(View.VISIBLE, loading.visibility)
        // Closing the socket ends the hanging request, so the load fails and the error path runs.
        silent.close()
        val snackbar = com.google.android.material.R.id.snackbar_text
        StandIn.idleUntil { activity.findViewById<View>(snackbar) != null }
        assertEquals(View.GONE, loading.visibility)
        assertEquals(activity.getString(R.string.error_generic), activity.window.decorView.text(snackbar))
    }

    @Test
    fun categoryTapFiltersRows() {
        load()
        val header = row(0)
        header.category("Pets").performClick()
        // The category filter leaves the header row in place, so only deal rows change.
        assertEquals(listOf("Happy Paws"), companies())
        assertEquals(selected, header.category("Pets").color())
        header.category("All").performClick()
        assertEquals(4, companies().size)
    }

    @Test
    fun dealTapOpensThatDeal() {
        load()
        val pager = row(0).findViewById<ViewPager>(R.id.dealsHeaderFeaturedPager)
        (pager.adapter!!.instantiateItem(pager, 0) as View).performClick()
        // The intent for a featured deal carries its id under the dealId extra.
        assertEquals("d1", shadowOf(activity).nextStartedActivity.getStringExtra("dealId"))
        // Row 2 is the second deal; its intent is fed into DealActivity, which fills its views
        // only after the deal loads, hence the wait.
        row(2).performClick()
        val deal = Robolectric.buildActivity(DealActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get().window.decorView
        StandIn.idleUntil { deal.text(R.id.dealCompany) == "Cascade Gym" }
        assertEquals("First month free", deal.text(R.id.dealTitle))
    }

    @Test
    fun filterKeepsAllForNullOrAllElseMatchesName() {
        // filterDeals is private, so it is reached by reflection with accessibility switched on.
        val filter = DealsViewModel::class.java.getDeclaredMethod("filterDeals", List::class.java, Category::class.java)
            .apply { isAccessible = true }
        val deals = listOf(deal("Dining"), deal("Pets"))
        val model = DealsViewModel()
        // Null and the All category return the list unchanged; a named category keeps only deals
        // whose category equals its name, here dropping the Dining deal.
        assertEquals(deals, filter.invoke(model, deals, null))
        assertEquals(deals, filter.invoke(model, deals, Category.all()))
        assertEquals(deals.drop(1), filter.invoke(model, deals, pets))
    }

    @Test
    fun headerIgnoresNullOrEqualListsAndKeepsSelection() {
        val header = DealsHeaderAdapter(DealsAdapter {}, {}, {})
        var changes = 0
        header.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(start: Int, count: Int, payload: Any?) { changes++ }
        })
        val deals = listOf(deal("Pets"))
        // Each setter gets the list, an equal copy, then null; only the first call may notify,
        // giving one change for featured deals and one for categories.
        listOf(deals, deals.toList(), null).forEach { header.setFeaturedDeals(it) }
        listOf(listOf(pets), listOf(pets), null).forEach { header.setCategories(it) }
        assertEquals(2, changes)

        // createHolder and bind run without a RecyclerView, with a bare FrameLayout as parent.
        val holder = header.createHolder(FrameLayout(RuntimeEnvironment.getApplication()), 0)
        holder.bind(deals, listOf(pets))
        // A single featured deal hides the page indicator.
        assertEquals(View.GONE, holder.itemView.findViewById<View>(R.id.dealsHeaderFeaturedIndicator).visibility)
        holder.itemView.category("Pets").performClick()
        // Rebinding with a different category list that still holds Pets must keep Pets selected.
        holder.bind(deals, listOf(Category("Dining", "icon-dining"), pets))
        assertEquals(selected, holder.itemView.category("Pets").color())
    }
}
