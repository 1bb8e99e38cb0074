/*
 * Opens the payment page in a full-screen WebView with JavaScript on; the URL travels in a private
 * extra that only createIntent sets, so this screen must be started through it.
 */
package com.garberen.android.ui.payments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.garberen.android.util.BaseActivity

/** The account's payment page, opened from its redirect URL; the redirects stay in the page. */
class ClickPayActivity : BaseActivity() {

    override val screenTitle: String = "Payment"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(WebView(this).apply {
            settings.javaScriptEnabled = true
            webViewClient = WebViewClient()
            // Without the extra, orEmpty hands the WebView an empty string instead of throwing.
            loadUrl(intent.getStringExtra(EXTRA_URL).orEmpty())
        })
    }

    companion object {
        private const val EXTRA_URL = "extras.redirect_url"

        fun createIntent(context: Context, redirectUrl: String) =
            Intent(context, ClickPayActivity::class.java).putExtra(EXTRA_URL, redirectUrl)
    }
}
