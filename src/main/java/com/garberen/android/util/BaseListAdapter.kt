package com.garberen.android.util

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * An adapter with its own row (a header) followed by the rows of the delegates given to
 * addDelegate. Subclasses bind in the payload onBindViewHolder. The RecyclerView is given
 * [combined], which routes each row to its adapter; an adapter's index is its rows' view type.
 */
abstract class BaseListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val adapters = mutableListOf<RecyclerView.Adapter<RecyclerView.ViewHolder>>()

    val combined: RecyclerView.Adapter<RecyclerView.ViewHolder> = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = adapters.sumOf { it.itemCount }

        override fun getItemViewType(position: Int) = adapters.indexOf(locate(position).first)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = adapters[viewType].onCreateViewHolder(parent, 0)

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val (adapter, local) = locate(position)
            adapter.onBindViewHolder(holder, local, mutableListOf())
        }
    }

    init {
        addDelegate(this)
    }

    override fun getItemCount() = 1

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        onBindViewHolder(holder, position, mutableListOf())
    }

    fun addDelegate(delegate: RecyclerView.Adapter<RecyclerView.ViewHolder>) {
        adapters.add(delegate)
        delegate.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = combined.notifyDataSetChanged()
            override fun onItemRangeChanged(start: Int, count: Int) = combined.notifyDataSetChanged()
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
