/*
 * Covers the message inbox end to end and the thread adapter's parts on their own. The first test
 * runs the activity after signing in, binds the first three rows by hand and taps their views,
 * then checks the requests recorded in StandIn.log and the multi-select icons. The other tests
 * build MessageThreadAdapter or MessageThreadDiffCallback directly from JSON-backed MessageThread
 * objects, checking that queued list submissions apply in order, that rebinding clears an earlier
 * icon, and which fields count as changed content.
 */
package com.garberen.android.ui.home.messages

import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.StandIn
import com.garberen.android.model.MessageThread
import com.garberen.android.ui.messages.MessageThreadActivity
import com.garberen.android.util.selection.MultiSelector
import com.garberen.orionseattle.R
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessagesActivityTest {
    @Test
    fun inboxListsOpensMarksReadDeletesAndSelects() {
        StandIn.start()
        StandIn.signIn()
        val activity = buildActivity(MessagesActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.messageThreadsRecycler)
        val adapter = list.adapter as MessageThreadAdapter
        StandIn.idleUntil { adapter.itemCount == 6 }
        assertEquals(listOf("m6", "m1", "m2", "m3", "m4", "m5"), adapter.getThreadIds())
        // Rows are created and bound once and kept; later asserts read these same views, so the
        // changes they expect must be made in place by the row listeners.
        val rows = List(3) { adapter.createViewHolder(list, 0).also { h -> adapter.bindViewHolder(h, it) }.itemView }
        val shown = { row: Int, id: Int -> rows[row].findViewById<View>(id).visibility == View.VISIBLE }
        val tap = { row: Int, id: Int -> rows[row].findViewById<View>(id).performClick() }
        // In the starting data, row 2 shows the conversation dot and row 0 the unread dot.
        assertTrue(shown(2, R.id.messageThreadRowConversationDotImage) && shown(0, R.id.messageThreadRowUnreadDotImage))
        tap(0, R.id.messageThreadRowCard)
        // Opening row 0 clears its unread dot at once, before any request returns.
        assertFalse(shown(0, R.id.messageThreadRowUnreadDotImage))
        assertEquals(MessageThreadActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // Row 0 holds m6 and row 1 holds m1, so these taps produce one write for each thread.
        tap(0, R.id.messageThreadMarkUnreadButtonContainer)
        tap(1, R.id.messageThreadDeleteButtonContainer)
        // Drops the last space-separated token of each matching log line and sorts, so the two
        // writes compare regardless of the order they ran in.
        val writes = { StandIn.log().filter { "message_threads" in it }.map { it.substringBeforeLast(" ") }.sorted() }
        StandIn.idleUntil { writes().size == 2 && "m1" !in adapter.getThreadIds() }
        assertEquals(listOf("DELETE /api/message_threads/m1", "POST /api/message_threads/m6/read"), writes())

        // A long press starts selection on row 0; later taps on a card toggle its selection
        // instead of opening the thread.
        rows[0].findViewById<View>(R.id.messageThreadRowCard).performLongClick()
        tap(2, R.id.messageThreadRowCard)
        assertTrue(shown(0, R.id.messageThreadRowSelectedIcon) && shown(2, R.id.messageThreadRowSelectedIcon))
        // A second tap on the same row deselects it.
        tap(2, R.id.messageThreadRowCard)
        assertFalse(shown(2, R.id.messageThreadRowSelectedIcon))
    }

    /**
     * Builds a thread with count empty messages; read state and message count are the fields the
     * diff callback compares.
     */
    private fun thread(id: String, read: Boolean = false, count: Int = 1) = MessageThread(JSONObject()
        .put("id", id).put("is_read", read).put("messages", JSONArray(List(count) { JSONObject() })))

    @Test
    fun queuedDiffsApplyInOrder() {
        val applied = mutableListOf<List<String?>>()
        // The second lambda receives each applied list as ids; the other callbacks are unused
        // here.
        val adapter = MessageThreadAdapter(MultiSelector(), { applied.add(it.map { t -> t.id }) }, {}, {}, {})
        adapter.submitThreads(listOf(thread("a"), thread("b")))
        // Waits for the first diff so the next two calls queue up behind one another.
        StandIn.idleUntil { applied.size == 1 }
        adapter.submitThreads(listOf(thread("a"), thread("b"), thread("c")))
        adapter.removeThread(thread("b"))
        StandIn.idleUntil { applied.size == 3 }
        // removeThread filters the newest list, queued behind the running diff.
        assertEquals(listOf(listOf("a", "b", "c"), listOf("a", "c")), applied.drop(1))
    }

    @Test
    fun reboundRowWithoutIconOrAvatarDropsThePreviousIcon() {
        val holder = MessageThreadAdapter(MultiSelector(), {}, {}, {}, {}).createViewHolder(FrameLayout(getApplication()), 0)
        // A Deal-type thread sets an icon; rebinding the same holder with a plain thread must hide
        // it.
        holder.bind(MessageThread(JSONObject().put("object_type", "Deal")))
        holder.bind(thread("a"))
        assertNotEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.messageThreadRowIconImage).visibility)
    }

    @Test
    fun contentsCompareReadStateAndMessageCount() {
        val diff = MessageThreadDiffCallback(listOf(thread("a"), thread("b"), thread("c")),
            listOf(thread("a", read = true), thread("b", count = 2), thread("c")))
        // Thread a differs in read state and b in message count (1 against 2), so both report
        // false; c is unchanged and reports true.
        assertEquals(listOf(false, false, true), (0..2).map { diff.areContentsTheSame(it, it) })
    }
}
