/*
 * A progress spinner that show attaches to the activity's content view and hide detaches. setSize
 * sizes and centres it through FrameLayout params. show does nothing while the spinner is already
 * attached, and hide does nothing while it is detached.
 */
package com.garberen.android.ui.views

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.garberen.android.util.DimensionUtils

/** A spinning progress indicator shown over the middle of its activity's screen. */
class MDProgressView(context: Context) : ProgressBar(context) {

    fun setSize(dp: Int) {
        val px = DimensionUtils.dpToPx(context, dp)
        layoutParams = FrameLayout.LayoutParams(px, px, Gravity.CENTER)
    }

    fun show() {
        if (parent == null) (context as Activity).findViewById<ViewGroup>(android.R.id.content).addView(this)
    }

    fun hide() {
        (parent as? ViewGroup)?.removeView(this)
    }
}
