package com.garberen.android.util.selection

/** A row that MultiSelector can select: its key, its swipe lock and its selected indicator. */
interface SelectableViewHolder {
    fun getSelectionKey(): Any?
    fun setSwipeLocked(isLocked: Boolean)
    fun setSelectedIndicator(isSelected: Boolean)
}
