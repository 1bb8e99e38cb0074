package com.garberen.android.ui.leaserenewal

import android.view.View
import com.garberen.android.util.DebouncedClickListener

class LeaseRenewalSignClickListener(
        private val intervalMs: Long,
        debounceMs: Long,
        private val activity: LeaseRenewalAgreementActivity) : DebouncedClickListener(debounceMs) {

    override fun onClickImpl(v: View) {
        activity.openSignature()
    }

}
