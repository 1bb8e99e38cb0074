/*
 * Compares two thread snapshots for DiffUtil. Rows match by id, and a matched row counts as
 * unchanged when its read state and message count are equal.
 */
package com.garberen.android.ui.home.messages

import androidx.recyclerview.widget.DiffUtil
import com.garberen.android.model.MessageThread

class MessageThreadDiffCallback(
        private val oldThreads: List<MessageThread>,
        private val newThreads: List<MessageThread>
) : DiffUtil.Callback() {

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldThreads[oldItemPosition].id == newThreads[newItemPosition].id
    }

    override fun getOldListSize(): Int {
        return oldThreads.size
    }

    override fun getNewListSize(): Int {
        return newThreads.size
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldThread = oldThreads[oldItemPosition]
        val newThread = newThreads[newItemPosition]
        // Only these two fields are compared, so a change in subject, preview or time alone does
        // not rebind the row.
        return oldThread.isRead == newThread.isRead && oldThread.messages.size == newThread.messages.size
    }
}
