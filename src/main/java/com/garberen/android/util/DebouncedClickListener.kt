package com.garberen.android.util

import android.os.SystemClock
import android.view.View

/** Passes a click on to onClickImpl unless it comes within debounceMs of the last one passed on. */
abstract class DebouncedClickListener(private val debounceMs: Long) : View.OnClickListener {
    private var lastClickMs = 0L

    abstract fun onClickImpl(v: View)

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        if (lastClickMs != 0L && now - lastClickMs < debounceMs) return
        lastClickMs = now
        onClickImpl(v)
    }
}
