package com.garberen.android.util.selection

/**
 * The selected keys of a list and whether selection mode is on. Each change of mode rebinds the
 * holders it has bound; leaving selection mode clears the selection.
 */
class MultiSelector<K> {
    private val selectedKeys = HashSet<Any?>()
    private val holders = HashSet<SelectableViewHolder>()

    var isSelectable = false
        set(value) {
            field = value
            if (!value) selectedKeys.clear()
            holders.forEach { apply(it) }
        }

    fun isSelected(key: K?): Boolean = selectedKeys.contains(key)

    fun setSelected(key: K?, isSelected: Boolean) {
        if (isSelected) selectedKeys.add(key) else selectedKeys.remove(key)
    }

    fun bindHolder(holder: SelectableViewHolder) {
        holders.add(holder)
        apply(holder)
    }

    private fun apply(holder: SelectableViewHolder) {
        holder.setSwipeLocked(isSelectable)
        holder.setSelectedIndicator(selectedKeys.contains(holder.getSelectionKey()))
    }
}
