package com.garberen.android.ui.home.deals

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.garberen.android.api.deals.DealResponse
import com.garberen.android.api.deals.DealsRepository
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.ImageLoader
import com.garberen.android.util.ViewUtils
import com.garberen.orionseattle.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * One deal, loaded by its id: company, title, description and image.
 */
class DealActivity : BaseActivity() {

    override val screenTitle get() = getString(R.string.deal_title)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deal)

        DealsRepository.instance().deal(intent.getStringExtra(EXTRA_DEAL_ID)!!).enqueue(object : Callback<DealResponse> {
            override fun onResponse(call: Call<DealResponse>, response: Response<DealResponse>) {
                val deal = response.body()?.deal
                if (deal == null) {
                    ViewUtils.showErrorMessage(this@DealActivity, ViewUtils.errorMessage(response))
                    return
                }
                findViewById<TextView>(R.id.dealCompany).text = deal.company
                findViewById<TextView>(R.id.dealTitle).text = deal.title
                findViewById<TextView>(R.id.dealDescription).text = deal.description
                ImageLoader.load(findViewById<ImageView>(R.id.dealImage), deal.imageUrl)
            }

            override fun onFailure(call: Call<DealResponse>, t: Throwable) {
                ViewUtils.showErrorMessage(this@DealActivity, null)
            }
        })
    }

    companion object {
        private const val EXTRA_DEAL_ID = "dealId"

        fun createIntent(context: Context, dealId: String): Intent {
            return Intent(context, DealActivity::class.java).putExtra(EXTRA_DEAL_ID, dealId)
        }
    }
}
