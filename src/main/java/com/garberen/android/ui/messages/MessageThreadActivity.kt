/*
 * Shows one message thread and lets the user send messages in it. onCreate reads the intent extras
 * and either binds a passed-in thread directly or fetches it by id through loadThread. bindThread
 * fills the shared adapter, sets the toolbar and reply controls, and wires the send actions to
 * sendReply. sendReply either creates the thread on the server from its first message and rebinds
 * from the response, or appends a single returned message. After a bind, after a reply, and
 * whenever the list shrinks, the list scrolls to its last row.
 */
package com.garberen.android.ui.messages

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.cloudfiveapp.push.GCMIntentService
import com.google.android.material.snackbar.Snackbar
import com.garberen.android.Application
import com.garberen.orionseattle.R.id as Id
import com.garberen.android.api.ApiError
import com.garberen.android.api.CoordinatorCallback
import com.garberen.android.api.community.SendCommunityPostMessageRequest
import com.garberen.android.api.maintenance.SendMaintenanceRequestMessageRequest
import com.garberen.android.api.messages.MessageThreadReader
import com.garberen.android.api.messages.MessageThreadRequest
import com.garberen.android.api.messages.ReplyMessageRequest
import com.garberen.android.model.Message
import com.garberen.android.model.MessageThread
import com.garberen.android.models.messagables.CommunityPost
import com.garberen.android.models.messagables.MaintenanceRequestMessagable
import com.garberen.android.ui.messages.viewholders.MessageAdapter
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.Logger
import com.garberen.orionseattle.R
import org.json.JSONObject

/**
 * Expects extras built by createIntent or createIntentForId. Without a usable extra, the activity
 * finishes itself during onCreate.
 */
class MessageThreadActivity : BaseActivity() {
    /**
     * Set by every bindThread call. It stays null for a conversation that does not exist on the
     * server yet, and is read only when logging a scroll failure.
     */
    private var threadId: String? = null
    /**
     * One adapter for the activity's lifetime. It is attached in onCreate before any data arrives,
     * so later update and addMessage calls change the list on screen.
     */
    private val adapter = MessageAdapter()
    override val screenTitle = "Message Thread"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_thread)

        findViewById<RecyclerView>(Id.messagesRecycler).let {
            it.adapter = adapter
        }

        findViewById<RecyclerView>(Id.messagesRecycler).addOnLayoutChangeListener(object: View.OnLayoutChangeListener {
            override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // The list shrank (e.g. the keyboard opened), so keep the latest message visible
                if (bottom < oldBottom) {
                    // Deferring the scroll by 100 ms lets the shrinking layout finish before
                    // smoothScrollToPosition runs.
                    findViewById<RecyclerView>(Id.messagesRecycler).postDelayed(object: Runnable {
                        override fun run() {
                            scrollToLatestPosition()
                        }
                    }, 100)
                }
            }
        })

        // This check must come before the !! reads below. Finishing and returning skips the rest
        // of setup.
        if (intent.extras == null || intent.extras!!.isEmpty) {
            Logger.log("MessageThreadActivity received no extras")
            finish()
            return
        }

        val extras = intent.extras!!
        // The safe cast gives null for a missing or differently typed value, so control falls
        // through to the message-id branch.
        val extrasMessageThread = extras.getSerializable(EXTRA_MESSAGE_THREAD) as? MessageThread
        val extrasMessageId = extras.getString(EXTRA_MESSAGE_ID)

        // A thread extra takes priority over a message id. A thread with an id is fetched again
        // from the server, while one without an id is a conversation not yet created and is bound
        // as passed.
        if (extrasMessageThread != null) {
            if (extrasMessageThread.id != null) {
                loadThread(extrasMessageThread.id!!)
            } else {
                bindThread(extrasMessageThread)
            }
        } else if (extrasMessageId != null) {
            // Perhaps this was launched from a push notification
            GCMIntentService.clearNotifications(this)
            loadThread(extrasMessageId)
        } else {
            // Neither extra was usable, so there is nothing to show.
            finish()
            return
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up arrow behaves exactly like the back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    private fun readReplyText(): String {
        val editText = findViewById<EditText>(Id.replyEditText)
        return editText.text.toString()
    }

    private fun clearReply() {
        val editText = findViewById<EditText>(Id.replyEditText)
        editText.setText("")
    }

    /**
     * Scrolls to the newest row. For example, with 5 rows the target is position 4.
     */
    private fun scrollToLatestPosition() {
        // With no rows this is -1, and there is nothing to scroll to.
        val lastMessagePosition = adapter.itemCount - 1
        if (lastMessagePosition < 0) return
        // If scrolling throws, the thread id, target position and adapter state are logged before
        // the same exception is rethrown.
        try {
            findViewById<RecyclerView>(Id.messagesRecycler).smoothScrollToPosition(lastMessagePosition)
        } catch (e: IllegalArgumentException) {
            val info = adapter.debugInfo()
            Logger.log("Exception scrolling to position", extras = mapOf(
                Pair("messageThreadId", threadId ?: "no thread set"),
                Pair("scrollTo", lastMessagePosition.toString()),
                Pair("info", info)
            ))
            throw e
        }
    }

    /**
     * Shows the loading state and sends the fetch. On success the thread is bound, and if it is
     * unread it is marked read with a no-op callback. On failure an indefinite snackbar offers
     * Retry, which resends the same request object.
     */
    private fun loadThread(threadId: String) {
        MessageThreadRequest(threadId, object : ApiError.Callback {
            override fun success(jsonResult: JSONObject) {
                val messageThread = MessageThread(jsonResult.getJSONObject("message_thread"))
                bindThread(messageThread)
                if (!messageThread.isRead) {
                    MessageThreadReader.markRead(messageThread.id!!) { }
                }
            }

            override fun failure(errorCode: Int?, errorMessage: String?, request: ApiError, jsonResult: JSONObject?) {
                Snackbar.make(findViewById<CoordinatorLayout>(Id.messageThreadCoordinatorLayout), R.string.error_getting_message_thread, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.retry) { request.send() }
                        .setActionTextColor(ContextCompat.getColor(this@MessageThreadActivity, android.R.color.white))
                        .show()
            }
        }).showLoading().send()
    }

    /**
     * Can run more than once, first on open and again after the first message creates the thread.
     * Each run installs new listeners that capture the latest messageThread, so later sends use
     * the server-assigned id.
     */
    private fun bindThread(messageThread: MessageThread) {
        threadId = messageThread.id
        adapter.update(messageThread.messages, messageThread.messagable)

        val toolbar = findViewById<Toolbar>(Id.basicToolbar)
        toolbar.title = messageThread.subject ?: getString(R.string.title_activity_message_thread_new_message)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        // Showing the reply box needs both canReply and the two_way_messaging feature. Otherwise
        // the cannot-reply text is shown instead.
        if (messageThread.canReply && Application.getInstance().getFeatures().isEnabled("two_way_messaging")) {
            findViewById<EditText>(Id.replyEditText).visibility = View.VISIBLE
            findViewById<Button>(Id.sendButton).visibility = View.VISIBLE
            findViewById<TextView>(Id.cannotReplyText).visibility = View.GONE
        } else {
            findViewById<EditText>(Id.replyEditText).visibility = View.GONE
            findViewById<Button>(Id.sendButton).visibility = View.GONE
            findViewById<TextView>(Id.cannotReplyText).visibility = View.VISIBLE
        }

        // The hint and listeners depend only on canReply, so they are still set when the feature
        // flag hides the controls.
        if (messageThread.canReply) {
            if (messageThread.id == null) {
                findViewById<EditText>(Id.replyEditText).setHint(R.string.hint_start_conversation_directly)
            } else {
                findViewById<EditText>(Id.replyEditText).setHint("")
            }

            findViewById<EditText>(Id.replyEditText).setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    // onEditorAction may receive a null event for IME action buttons. Only a
                    // key-down event sends anything. Returning false leaves the action to default
                    // handling.
                    if (event != null && event.action == KeyEvent.ACTION_DOWN) {
                        val text = readReplyText()
                        if (!TextUtils.isEmpty(text)) {
                            sendReply(messageThread, text)
                            clearReply()
                            return true
                        }
                    }
                    return false
                }
            })

            findViewById<Button>(Id.sendButton).setOnClickListener {
                val text = readReplyText()
                // Empty text is ignored, and the field is cleared right after the request is sent.
                if (!TextUtils.isEmpty(text)) {
                    sendReply(messageThread, text)
                    clearReply()
                }
            }
        }

        // Keeps the newest message in view after the list has been replaced.
        scrollToLatestPosition()
    }

    private fun sendReply(messageThread: MessageThread, text: String) {
        // The keyboard is hidden using the focused view's window token. With nothing focused, this
        // step is skipped.
        val view = currentFocus
        if (view != null) {
            val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(view.windowToken, 0)
        }

        // Without an id, the first message is sent against the thread's messagable, chosen by the
        // type string. The cast in each branch assumes messagable matches that type. The server
        // returns the new thread, and rebinding it sets threadId and switches later sends to the
        // reply path.
        if (messageThread.id == null) {
            when (messageThread.type) {
                "CommunityPost" -> {
                    val communityPost = messageThread.messagable as CommunityPost
                    SendCommunityPostMessageRequest(communityPost, text, object : CoordinatorCallback(findViewById(Id.messageThreadCoordinatorLayout)) {
                        override fun success(jsonResult: JSONObject) {
                            bindThread(MessageThread(jsonResult.getJSONObject("message_thread")))
                        }
                    }).send()
                    return
                }
                "MaintenanceRequest" -> {
                    val maintenanceRequestMessagable = messageThread.messagable as MaintenanceRequestMessagable
                    SendMaintenanceRequestMessageRequest(maintenanceRequestMessagable.maintenanceRequest, text, object : CoordinatorCallback(findViewById(Id.messageThreadCoordinatorLayout)) {
                        override fun success(jsonResult: JSONObject) {
                            bindThread(MessageThread(jsonResult.getJSONObject("message_thread")))
                        }
                    }).send()
                    return
                }
                else -> {
                    // An unrecognised type is logged and no request is sent.
                    Logger.log("Unknown messagable type ${messageThread.type}", "error")
                    return
                }
            }

        } else {
            // For an existing thread, only the returned message is appended and scrolled to,
            // rather than fetching the whole thread again.
            ReplyMessageRequest(messageThread, text, object : CoordinatorCallback(findViewById(Id.messageThreadCoordinatorLayout)) {
                override fun success(jsonResult: JSONObject) {
                    val message = Message(jsonResult.getJSONObject("message"))
                    adapter.addMessage(message)
                    scrollToLatestPosition()
                }
            }).send()
        }
    }

    /**
     * The extra keys are private, so other code builds intents only through these two factories,
     * which match what onCreate reads.
     */
    companion object {
        private const val EXTRA_MESSAGE_THREAD = "messageThread"
        private const val EXTRA_MESSAGE_ID = "messageId"

        /**
         * Stores the thread as a Serializable extra, which onCreate reads back with
         * getSerializable.
         */
        fun createIntent(context: Context, messageThread: MessageThread): Intent {
            return Intent(context, MessageThreadActivity::class.java)
                .putExtra(EXTRA_MESSAGE_THREAD, messageThread)
        }

        /**
         * Passes only an id, so onCreate clears push notifications and fetches the thread from the
         * server.
         */
        fun createIntentForId(context: Context, messageId: String): Intent {
            return Intent(context, MessageThreadActivity::class.java)
                .putExtra(EXTRA_MESSAGE_ID, messageId)
        }
    }
}
