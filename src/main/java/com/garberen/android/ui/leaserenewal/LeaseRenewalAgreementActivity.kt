/*
 * Displays the lease renewal agreement for one term option in a WebView and lets the user go on to
 * sign it once a checkbox is ticked. The term option id arrives as an intent extra; without it the
 * activity logs an error and finishes. openSignature starts the signature screen with request code
 * 100. When that screen returns OK, this activity reports OK to its own caller and closes, passing
 * the success back down the chain.
 */
package com.garberen.android.ui.leaserenewal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton

import androidx.appcompat.widget.Toolbar

import com.garberen.orionseattle.R.id as Id
import com.garberen.android.api.Api
import com.garberen.android.api.WebViewSettings
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.Logger
import com.garberen.orionseattle.R

class LeaseRenewalAgreementActivity : BaseActivity() {

    companion object {

        fun createIntent(context: Context, termOptionId: String): Intent {
            return Intent(context, LeaseRenewalAgreementActivity::class.java)
                    .putExtra("extras.term_id", termOptionId)
        }

    }

    override fun isCustomBackEnabled(): Boolean = false

    /**
     * Set only when the extra is present; openSignature reads it, so calling that before
     * assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var termOptionId: String

    override val screenTitle: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lease_renewal_agreement)

        // An extra of the wrong type is treated the same as a missing one.
        val termOptionId = intent?.extras?.getString("extras.term_id")
        // finish() does not stop onCreate, so the null check below keeps the rest of the setup
        // from running without an id.
        if (termOptionId == null) {
            Logger.logError(
                    "${javaClass.simpleName} started with invalid or missing extra extras.term_id")
            finish()
        }

        if (termOptionId != null) {
            this.termOptionId = termOptionId

            findViewById<Toolbar>(Id.basicToolbar)
                    .apply {
                        setTitle(R.string.lease_renewal_agreement_title)
                        setNavigationOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                onBackPressed()
                            }
                        })
                    }

            // The second argument of loadUrl is a map of extra HTTP headers, here taken from
            // WebViewSettings.defaults().
            findViewById<WebView>(Id.leaseRenewalAgreementWebView)
                    .loadUrl(
                            buildAgreementUrl(termOptionId),
                            WebViewSettings.defaults())

            findViewById<CheckBox>(Id.leaseRenewalUnderstandCheckbox)
                    .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                        // The sign button's enabled state follows the checkbox, so unticking it
                        // disables signing again.
                        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                            findViewById<Button>(Id.leaseRenewalAgreementSignButton)
                                    .isEnabled = isChecked
                        }
                    })

            findViewById<Button>(Id.leaseRenewalAgreementSignButton)
                    .setOnClickListener(
                            LeaseRenewalSignClickListener(
                                    500L,
                                    500L,
                                    this@LeaseRenewalAgreementActivity))
        }
    }

    private fun buildAgreementUrl(termOptionId: String): String {
        // The id is appended as a query parameter; for example, id abc gives
        // api/lease_renewals/agreement_webview?id=abc, which is then passed to Api.url.
        return Api.url("api/lease_renewals/agreement_webview?id=$termOptionId")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            // 100 is the request code of the signature screen
            requestCode == 100 && resultCode == Activity.RESULT_OK -> {
                setResult(Activity.RESULT_OK)
                finish()
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    internal fun openSignature() {
        startActivityForResult(
                LeaseRenewalSignatureActivity.createIntent(this, termOptionId),
                100)
    }

}
