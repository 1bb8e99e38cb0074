/*
 * Robolectric tests drive MessageThreadActivity and NewMessageActivity against StandIn, which each
 * test starts and signs into first. Requests are checked through StandIn.log(), whose entries the
 * assertions split on spaces, keeping the second token as the path. Helpers open a thread from
 * JSON and wait for a minimum item count, bind the first adapter row by hand to get a card, and
 * type and send a reply. Server work finishes asynchronously, so every check that depends on it is
 * preceded by idleUntil polling on item counts, log entries or finishing state.
 */
package com.garberen.android.ui.messages

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.StandIn
import com.garberen.android.model.MessageThread
import com.garberen.android.models.messagables.MaintenanceRequestMessagable
import com.garberen.android.ui.messages.viewholders.MessageAdapter
import com.garberen.orionseattle.R
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MessageScreensTest {
    @Before
    fun setUp() {
        StandIn.start()
        StandIn.signIn()
    }

    /**
     * open builds the activity from a MessageThread parsed from the given JSON, runs it through
     * setup(), then blocks until the adapter holds at least `shown` items; the default of 1 means
     * a thread opened only by id has its first message loaded.
     */
    private fun open(thread: String, shown: Int = 1) = buildActivity(MessageThreadActivity::class.java, MessageThreadActivity
        .createIntent(getApplication(), MessageThread(JSONObject(thread)))).setup().get().apply { StandIn.idleUntil { items >= shown } }
    private fun newConversation(type: String, id: String) =
        open("""{"type": "$type", "can_reply": true, "messagable": {"id": "$id"}}""", 0)
    private val MessageThreadActivity.list get() = findViewById<RecyclerView>(R.id.messagesRecycler)
    private val MessageThreadActivity.items get() = list.adapter!!.itemCount
    /**
     * card creates and binds the holder for position 0 directly, so the card can be inspected and
     * clicked without the RecyclerView laying out.
     */
    private fun MessageThreadActivity.card() = list.adapter!!.run { createViewHolder(list, getItemViewType(0)).also { bindViewHolder(it, 0) }.itemView }
    private fun MessageThreadActivity.reply(text: String) {
        findViewById<EditText>(R.id.replyEditText).setText(text)
        findViewById<View>(R.id.sendButton).performClick()
    }
    /**
     * For example, an entry "POST /api/message_threads/m2/messages …" reduces to
     * "/api/message_threads/m2/messages".
     */
    private fun writes() = StandIn.log().filter { "messages" in it }.map { it.split(" ")[1] }

    @Test
    fun showsThreadFromInboxOrPushAndRepliesWhenItCan() {
        val a = open("""{"id": "m4"}""")
        assertEquals("Updated house rules", a.findViewById<Toolbar>(R.id.basicToolbar).title)
        // The blank reply is sent first; the exact two-entry check below means it must add no
        // request.
        a.reply("")
        a.reply("Thanks")
        // The message write and the read can land in either order, hence the wait on both and the
        // sorted comparison.
        StandIn.idleUntil { a.items == 3 && StandIn.log().count { "m4" in it } == 2 }
        assertEquals(listOf("/api/message_threads/m4/messages", "/api/message_threads/m4/read"),
            StandIn.log().filter { "m4" in it }.map { it.split(" ")[1] }.sorted())
        // Opening by id alone, as from a push, must still load thread m1 and show the cannot-reply
        // text.
        val push = buildActivity(MessageThreadActivity::class.java, MessageThreadActivity.createIntentForId(getApplication(), "m1")).setup().get()
        StandIn.idleUntil { push.findViewById<View>(R.id.cannotReplyText).visibility == View.VISIBLE }
    }

    @Test
    fun newConversationCreatesThreadAndRepliesGoToItButUnknownTypeSendsNothing() {
        // Each known type's first reply goes to the messagable's own endpoint; the second, sent
        // once the list passes two items, must go to the created thread (m2 for cp1, m6 for mr1).
        for ((type, id) in listOf("CommunityPost" to "cp1", "MaintenanceRequest" to "mr1")) {
            val a = newConversation(type, id)
            a.reply("Hi")
            StandIn.idleUntil { a.items > 2 }
            a.reply("Again")
        }
        newConversation("Package", "p1").reply("Hi")
        StandIn.idleUntil { writes().size == 4 }
        // The pause after four writes gives any request from the Package reply time to show up, so
        // the exact list can catch it.
        Thread.sleep(300)
        assertEquals(listOf("/api/community_posts/cp1/messages", "/api/message_threads/m2/messages",
            "/api/maintenance_requests/mr1/messages", "/api/message_threads/m6/messages"), writes())
    }

    @Test
    fun cardsOpenTheirTargetsAndShowStatus() {
        // Each first card is tapped on its document link view if present, else as a whole, and the
        // started activity is reduced to "simple class name, data URI, event id extra", with null
        // for absent parts.
        val opened = listOf("m3", "m5", "m4", "m1").map { id ->
            val a = open("""{"id": "$id"}""")
            a.card().let { it.findViewById(R.id.messagableDocumentLinkView) ?: it }.performClick()
            shadowOf(a).nextStartedActivity.run { "${component?.className?.substringAfterLast('.')} $dataString ${getStringExtra("md.extras.event_id")}" }
        }
        assertEquals(listOf("DealActivity null null", "EventsActivity null e2", "null https://harborview.example.com/docs/rules.pdf null",
            "null https://harborview.example.com/roof null"), opened)

        // Tapping a post photo opens a dialog that tapping the fullscreen photo must dismiss.
        open("""{"id": "m2"}""").card().findViewById<View>(R.id.messagableCommunityPostPhoto).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.fullscreenPhoto).performClick()
        assertFalse(dialog.isShowing)

        val a = open("""{"id": "m6"}""")
        // status rebinds the first card on each call, so it reflects the adapter's current data.
        val status = { a.card().findViewById<TextView>(R.id.messagableMaintenanceRequestInfoText).text.toString() }
        assertEquals("Status: Open", status())
        (a.list.adapter as MessageAdapter).update(listOf(), MaintenanceRequestMessagable(JSONObject().put("status", "pending")))
        assertEquals("Status: -", status())
    }

    @Test
    fun newMessageStartsThreadWithTheSubject() {
        val a = buildActivity(NewMessageActivity::class.java, NewMessageActivity.createIntent(getApplication(), "Lease")).setup().get()
        assertEquals("Lease", a.findViewById<EditText>(R.id.newMessageSubjectEditText).text.toString())
        a.findViewById<EditText>(R.id.newMessageBodyEditText).setText("When?")
        a.findViewById<View>(R.id.newMessageSendButton).performClick()
        // Finishing marks the send as done; the POST body must begin with the subject as its first
        // JSON field.
        StandIn.idleUntil { a.isFinishing }
        assertTrue(StandIn.log().any { it.startsWith("POST /api/message_threads {\"subject\":\"Lease\"") })
    }
}
