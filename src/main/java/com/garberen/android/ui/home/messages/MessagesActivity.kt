package com.garberen.android.ui.home.messages

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.api.ApiError
import com.garberen.android.api.CoordinatorCallback
import com.garberen.android.api.messages.MessageThreadReader
import com.garberen.android.model.MessageThread
import com.garberen.android.ui.messages.MessageThreadActivity
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.ViewUtils
import com.garberen.android.util.selection.MultiSelector
import com.garberen.orionseattle.R
import org.json.JSONObject

/** The inbox, newest first. Back leaves selection mode. */
class MessagesActivity : BaseActivity() {
    override val screenTitle = "Messages"
    private val multiSelector = MultiSelector<String>()
    private val adapter = MessageThreadAdapter(
            multiSelector,
            { ViewUtils.setVisible(findViewById(R.id.messagesEmptyText), it.isEmpty()) },
            { startActivity(MessageThreadActivity.createIntent(this, it)) },
            { MessageThreadReader.markRead(it.id!!) { loadThreads() } },
            ::deleteThread)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_messages)
        findViewById<RecyclerView>(R.id.messageThreadsRecycler).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
    }

    override fun onResume() {
        super.onResume()
        loadThreads()
    }

    override fun onBackPressed() {
        if (multiSelector.isSelectable) multiSelector.isSelectable = false else super.onBackPressed()
    }

    private fun coordinator(): View = findViewById(R.id.messagesCoordinatorLayout)

    private fun loadThreads() {
        object : ApiError("GET", "api/message_threads", object : CoordinatorCallback(coordinator()) {
            override fun success(jsonResult: JSONObject) {
                val json = jsonResult.getJSONArray("message_threads")
                val threads = List(json.length()) { MessageThread(json.getJSONObject(it)) }
                adapter.submitThreads(threads.sortedByDescending { it.updatedAt })
            }
        }) {}.send()
    }

    private fun deleteThread(messageThread: MessageThread) {
        adapter.removeThread(messageThread)
        object : ApiError("DELETE", "api/message_threads/${messageThread.id}", object : CoordinatorCallback(coordinator()) {
            override fun success(jsonResult: JSONObject) {}
        }) {}.send()
    }

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, MessagesActivity::class.java)
    }
}
