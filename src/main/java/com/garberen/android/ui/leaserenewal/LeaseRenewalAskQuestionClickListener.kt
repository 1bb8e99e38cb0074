package com.garberen.android.ui.leaserenewal

import android.view.View
import com.garberen.android.util.DebouncedClickListener

class LeaseRenewalAskQuestionClickListener(
        private val intervalMs: Long,
        debounceMs: Long,
        private val activity: LeaseRenewalChooseTermActivity) : DebouncedClickListener(debounceMs) {

    override fun onClickImpl(v: View) {
        activity.openNewMessage()
    }

}
