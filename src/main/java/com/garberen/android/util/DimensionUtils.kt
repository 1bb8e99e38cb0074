/*
 * Converts density-independent pixels to pixels for the context's display, truncating any
 * fraction.
 */
package com.garberen.android.util

import android.content.Context
import android.util.TypedValue

object DimensionUtils {
    fun dpToPx(context: Context, dp: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()
}
