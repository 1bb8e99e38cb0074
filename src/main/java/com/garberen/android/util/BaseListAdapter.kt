package com.garberen.android.util

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * An adapter with its own rows (one, a header, unless getItemCount is overridden) followed by the
 * rows of the delegates given to addDelegate. Subclasses bind in the payload onBindViewHolder.
 * The RecyclerView is given [combined], which routes each row to the adapter it belongs to.
 */
abstract class BaseListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val adapters = mutableListOf<RecyclerView.Adapter<RecyclerView.ViewHolder>>()
    private val viewTypes = mutableListOf<Pair<RecyclerView.Adapter<RecyclerView.ViewHolder>, Int>>()

    val combined: RecyclerView.Adapter<RecyclerView.ViewHolder> = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = adapters.sumOf { it.itemCount }

        override fun getItemViewType(position: Int): Int {
            val (adapter, local) = locate(position)
            val viewType = adapter to adapter.getItemViewType(local)
            if (viewType !in viewTypes) viewTypes.add(viewType)
            return viewTypes.indexOf(viewType)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                viewTypes[viewType].let { (adapter, type) -> adapter.onCreateViewHolder(parent, type) }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
            val (adapter, local) = locate(position)
            adapter.onBindViewHolder(holder, local, payloads)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            onBindViewHolder(holder, position, mutableListOf())
        }
    }

    init {
        addDelegate(this)
    }

    override fun getItemCount() = 1

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        onBindViewHolder(holder, position, mutableListOf())
    }

    /**
     * The delegate's rows follow this adapter's rows and those of the delegates added before it.
     */
    @Suppress("UNCHECKED_CAST")
    fun addDelegate(delegate: RecyclerView.Adapter<*>) {
        val adapter = delegate as RecyclerView.Adapter<RecyclerView.ViewHolder>
        adapters.add(adapter)
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            private val offset get() = adapters.takeWhile { it !== adapter }.sumOf { it.itemCount }
            override fun onChanged() = combined.notifyDataSetChanged()
            override fun onItemRangeChanged(start: Int, count: Int, payload: Any?) = combined.notifyItemRangeChanged(offset + start, count, payload)
            override fun onItemRangeInserted(start: Int, count: Int) = combined.notifyItemRangeInserted(offset + start, count)
            override fun onItemRangeRemoved(start: Int, count: Int) = combined.notifyItemRangeRemoved(offset + start, count)
            override fun onItemRangeMoved(from: Int, to: Int, count: Int) = combined.notifyDataSetChanged()
        })
    }

    private fun locate(position: Int): Pair<RecyclerView.Adapter<RecyclerView.ViewHolder>, Int> {
        var local = position
        adapters.forEach {
            if (local < it.itemCount) return it to local
            local -= it.itemCount
        }
        throw IndexOutOfBoundsException("No row at $position")
    }
}
