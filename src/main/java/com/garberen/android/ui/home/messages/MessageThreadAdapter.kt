/*
 * Shows message threads in a RecyclerView and applies each new list through a DiffUtil diff
 * computed off the calling thread. submitThreads queues every list, and the queue head is always
 * the list whose diff is in flight, so at most one diff runs at a time. Each diff compares the
 * list on screen with the head and posts its result back through a Handler bound to the thread
 * that started it. There onDiffComputed dequeues the head, swaps the list in, dispatches the
 * changes and starts the next queued diff. Each created row gets the shared selector and the
 * callbacks.
 */
package com.garberen.android.ui.home.messages

import android.os.Handler
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.model.MessageThread
import com.garberen.android.util.inflate
import com.garberen.android.util.selection.MultiSelector
import com.garberen.orionseattle.R
import java.util.ArrayDeque
import java.util.Queue

class MessageThreadAdapter(
        private val multiSelector: MultiSelector<String>,
        private val onMessageThreadsUpdated: (List<MessageThread>) -> Unit,
        private val onMessageThreadClicked: (messageThread: MessageThread) -> Unit,
        private val onMessageThreadMarkedRead: (messageThread: MessageThread) -> Unit,
        private val onMessageThreadRemoved: (messageThread: MessageThread) -> Unit) :
        RecyclerView.Adapter<MessageThreadViewHolder>() {

    /**
     * The list on screen. Only dispatchUpdates replaces it, so each diff's old list is exactly
     * what the adapter currently shows.
     */
    private var messageThreads: List<MessageThread> = emptyList()
    /**
     * The head is the list being diffed, and later entries wait their turn. Lists are never
     * merged: after A, B and C are submitted, B is diffed against A and then C against B.
     */
    private val pendingUpdates: Queue<List<MessageThread>> = ArrayDeque()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageThreadViewHolder {
        return MessageThreadViewHolder(
                inflate(parent, R.layout.message_thread_list_row),
                multiSelector,
                onMessageThreadClicked,
                onMessageThreadMarkedRead,
                onMessageThreadRemoved
        )
    }

    override fun getItemCount(): Int {
        return messageThreads.size
    }

    override fun onBindViewHolder(holder: MessageThreadViewHolder, position: Int) {
        val itemThread = messageThreads[position]
        holder.bind(itemThread)
        // bind has already set the thread id that getSelectionKey returns, so bindHolder gets a
        // holder whose key matches this position.
        multiSelector.bindHolder(holder)
    }

    fun removeThread(messageThread: MessageThread) {
        // Filters the newest list, the last one waiting in the queue if any, else the one shown. The
        // result is queued behind them like any other update.
        val newThreads = (pendingUpdates.lastOrNull() ?: messageThreads).filter { it.id != messageThread.id }
        submitThreads(newThreads)
    }

    fun getThreadIds(): List<String> {
        // Reflects the list on screen, not queued updates. Threads with a null id are dropped.
        return messageThreads.mapNotNull { it.id }
    }

    fun submitThreads(messageThreads: List<MessageThread>) {
        pendingUpdates.add(messageThreads)
        // A diff is started only when the queue was empty before this add. Otherwise
        // onDiffComputed picks this list up later.
        if (pendingUpdates.size > 1) return
        computeDiff(messageThreads)
    }

    private fun computeDiff(newThreads: List<MessageThread>) {
        // Captured on the calling thread before the worker starts. The background diff then reads
        // a fixed snapshot and not a field that may change.
        val oldThreads = messageThreads

        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one. The result is delivered back there.
        val handler = Handler()
        Thread {
            val diffCallback = MessageThreadDiffCallback(oldThreads, newThreads)
            val diffResult = DiffUtil.calculateDiff(diffCallback)
            handler.post { onDiffComputed(newThreads, diffResult) }
        }.start()
    }

    private fun onDiffComputed(newThreads: List<MessageThread>, result: DiffUtil.DiffResult) {
        // Drops the head only now, while it is being applied. During the diff it kept
        // submitThreads from starting a second diff.
        pendingUpdates.remove()
        dispatchUpdates(newThreads, result)

        // Remove/apply the pending update and query the next one
        if (pendingUpdates.size > 0) {
            computeDiff(pendingUpdates.peek())
        }
    }

    private fun dispatchUpdates(newThreads: List<MessageThread>, result: DiffUtil.DiffResult) {
        // Must be assigned before dispatchUpdatesTo, because the notify calls it triggers read
        // getItemCount and onBindViewHolder from this field.
        this.messageThreads = newThreads
        result.dispatchUpdatesTo(this)
        onMessageThreadsUpdated(messageThreads)
    }
}
