package com.garberen.android.ui.home.settings

import android.view.View
import com.garberen.android.util.DebouncedClickListener

class SettingsChangePhotoClickListener(
        private val intervalMs: Long,
        debounceMs: Long,
        private val activity: SettingsActivity) : DebouncedClickListener(debounceMs) {

    /**
     * Adds the upload step, which picks an image, uploads it and then hands result 332 to the activity.
     */
    override fun onClickImpl(v: View) {
        activity.supportFragmentManager.beginTransaction()
                .add(SettingsPhotoUploadFragment(), null)
                .commit()
    }

}
