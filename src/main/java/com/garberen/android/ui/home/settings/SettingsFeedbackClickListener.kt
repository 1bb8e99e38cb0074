package com.garberen.android.ui.home.settings

import android.view.View
import com.garberen.android.ui.messages.NewMessageActivity
import com.garberen.android.util.DebouncedClickListener
import com.garberen.orionseattle.R

class SettingsFeedbackClickListener(
        private val intervalMs: Long,
        debounceMs: Long,
        private val activity: SettingsActivity) : DebouncedClickListener(debounceMs) {

    override fun onClickImpl(v: View) {
        val subject = activity.getString(R.string.settings_feedback_subject)
        activity.startActivity(NewMessageActivity.createIntent(activity, subject))
    }

}
