/*
 * Feeds a thread to a RecyclerView. Position 0 holds the messagable's card when one is set, and
 * the positions after it map to messages shifted by that card count. getItemViewType returns a
 * layout id, onCreateViewHolder inflates that same id and maps it back to a holder class, and
 * onBindViewHolder casts the shared messagable to the holder's type. update replaces both the card
 * and the messages, while addMessage appends one row.
 */
package com.garberen.android.ui.messages.viewholders

import android.text.format.DateUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.model.Message
import com.garberen.android.models.messagables.BuildingTileMessagable
import com.garberen.android.models.messagables.CommunityPost
import com.garberen.android.models.messagables.DealMessagable
import com.garberen.android.models.messagables.DocumentMessagable
import com.garberen.android.models.messagables.EventMessagable
import com.garberen.android.models.messagables.MaintenanceRequestMessagable
import com.garberen.android.models.messagables.Messagable
import com.garberen.android.util.inflate
import com.garberen.orionseattle.R

/** A thread's rows: the card of its messagable (if any) first, then the messages. View types are the rows' layouts. */
class MessageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * update replaces this with a copy, so later changes to the caller's list do not reach the
     * adapter.
     */
    private var messages = mutableListOf<Message>()
    private var messagable: Messagable? = null

    /**
     * Uses a full refresh because the card may appear or vanish, which shifts the position of
     * every message.
     */
    fun update(messages: List<Message>, messagable: Messagable?) {
        this.messages = messages.toMutableList()
        this.messagable = messagable
        notifyDataSetChanged()
    }

    fun addMessage(message: Message) {
        messages.add(message)
        // itemCount is read after the add, so with a card and three messages the new row is
        // announced at position 4.
        notifyItemInserted(itemCount - 1)
    }

    fun debugInfo(): String =
        "messages=${messages.size} messagable=${messagable?.javaClass?.simpleName} itemCount=$itemCount"

    /**
     * Returns 0 or 1, the offset between adapter positions and indexes into messages.
     */
    private fun cardCount() = if (messagable == null) 0 else 1

    override fun getItemCount() = cardCount() + messages.size

    /**
     * Positions from cardCount() onward are messages, so only position 0 with a messagable set
     * reaches the when. Any messagable not matched above gets the maintenance-request layout.
     */
    override fun getItemViewType(position: Int): Int = if (position >= cardCount()) R.layout.row_message else when (messagable) {
        is BuildingTileMessagable -> R.layout.row_messagable_building_tile
        is CommunityPost -> R.layout.row_messagable_community_post
        is DealMessagable -> R.layout.row_messagable_deal
        is DocumentMessagable -> R.layout.row_messagable_document
        is EventMessagable -> R.layout.row_messagable_event
        else -> R.layout.row_messagable_maintenance_request
    }

    /**
     * viewType is the layout id from getItemViewType, used both to inflate and to choose the
     * holder. Any id other than the six card layouts gets a MessageViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflate(parent, viewType)
        return when (viewType) {
            R.layout.row_messagable_building_tile -> BuildingTileViewHolder(view)
            R.layout.row_messagable_community_post -> CommunityPostViewHolder(view)
            R.layout.row_messagable_deal -> DealViewHolder(view)
            R.layout.row_messagable_document -> DocumentViewHolder(view)
            R.layout.row_messagable_event -> EventViewHolder(view)
            R.layout.row_messagable_maintenance_request -> MaintenanceRequestViewHolder(view)
            else -> MessageViewHolder(view)
        }
    }

    /**
     * Card holders are only created for position 0 when messagable matches that layout, which is
     * why each cast lines up. Message rows subtract the card count, so position 1 with a card
     * binds messages[0].
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is BuildingTileViewHolder -> holder.bind(messagable as BuildingTileMessagable)
            is CommunityPostViewHolder -> holder.bind(messagable as CommunityPost)
            is DealViewHolder -> holder.bind(messagable as DealMessagable)
            is DocumentViewHolder -> holder.bind(messagable as DocumentMessagable)
            is EventViewHolder -> holder.bind(messagable as EventMessagable)
            is MaintenanceRequestViewHolder -> holder.bind(messagable as MaintenanceRequestMessagable)
            is MessageViewHolder -> holder.bind(messages[position - cardCount()])
        }
    }

    class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(message: Message) {
            itemView.findViewById<TextView>(R.id.messageAuthorText).text = message.authorName
            // Shows the time relative to now, at minute granularity with abbreviated units. It is
            // computed only at bind time.
            itemView.findViewById<TextView>(R.id.messageTimeText).text = DateUtils.getRelativeTimeSpanString(
                message.createdAt.time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL)
            itemView.findViewById<TextView>(R.id.messageBodyText).text = message.body
        }
    }
}
