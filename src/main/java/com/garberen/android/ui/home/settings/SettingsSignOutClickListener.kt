package com.garberen.android.ui.home.settings

import android.content.Intent
import android.view.View
import com.garberen.android.Application
import com.garberen.android.ui.home.myunit.HomeActivity
import com.garberen.android.util.DebouncedClickListener

class SettingsSignOutClickListener(
        private val intervalMs: Long,
        debounceMs: Long) : DebouncedClickListener(debounceMs) {

    /**
     * Clears the stored account and restarts at the home screen, which signs in again.
     */
    override fun onClickImpl(v: View) {
        Application.getInstance().signOut()
        v.context.startActivity(HomeActivity.newIntent(v.context)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

}
