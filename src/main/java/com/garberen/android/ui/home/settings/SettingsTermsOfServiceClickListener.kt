/*
 * Handles clicks on the terms of service card by reading its URL from a string resource and
 * handing it to SettingsActivity.showUrl for display in the shared dialog.
 */
package com.garberen.android.ui.home.settings

import android.view.View
import com.garberen.android.util.DebouncedClickListener
import com.garberen.orionseattle.R

class SettingsTermsOfServiceClickListener(
        private val intervalMs: Long,
        debounceMs: Long,
        private val activity: SettingsActivity) : DebouncedClickListener(debounceMs) {

    override fun onClickImpl(v: View) {
        val url = activity.getString(R.string.config_url_terms_of_service)
        activity.showUrl(url)
    }

}
