package com.garberen.android.ui.home.deals

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.model.Deal
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.ViewUtils
import com.garberen.orionseattle.R

/**
 * The deals screen: a header (featured deals, categories) followed by the deals of the selected
 * category. A tap on a deal opens DealActivity.
 */
class DealsActivity : BaseActivity() {

    override val screenTitle get() = getString(R.string.deals_title)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deals)

        val model = ViewModelProviders.of(this).get(DealsViewModel::class.java)
        val dealsAdapter = DealsAdapter(::openDeal)
        val headerAdapter = DealsHeaderAdapter(dealsAdapter, ::openDeal, model::selectCategory)
        findViewById<RecyclerView>(R.id.dealsRecycler).apply {
            layoutManager = LinearLayoutManager(this@DealsActivity)
            adapter = headerAdapter.combined
        }

        model.getFeaturedDeals().observe(this, Observer { headerAdapter.setFeaturedDeals(it) })
        model.getCategories().observe(this, Observer { headerAdapter.setCategories(it) })
        model.getFilteredDeals().observe(this, Observer { dealsAdapter.setDeals(it) })
        model.getLoading().observe(this, Observer { ViewUtils.setVisible(findViewById(R.id.dealsLoading), it == true) })
        model.getErrorMessage().observe(this, Observer { ViewUtils.showErrorMessage(this, it) })
    }

    private fun openDeal(deal: Deal) {
        startActivity(DealActivity.createIntent(this, deal.id))
    }

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, DealsActivity::class.java)
        }
    }
}
