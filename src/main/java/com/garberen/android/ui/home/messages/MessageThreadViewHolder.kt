/*
 * Binds one message thread to a swipeable list row and routes the row's gestures either to
 * selection or to the adapter's callbacks. bind records the thread id, fills texts and images,
 * syncs the swipe lock and selection mark with the shared MultiSelector, and reinstalls every
 * listener so each one captures the thread now shown. A tap opens the thread, or toggles the row
 * when selection mode is on, and a long press turns selection mode on. Swiping reveals mark-read
 * and delete buttons that report the bound thread.
 */
package com.garberen.android.ui.home.messages

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.format.DateUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatDrawableManager
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.model.MessageThread
import com.garberen.android.util.ImageLoader
import com.garberen.android.util.ViewUtils
import com.garberen.android.util.selection.MultiSelector
import com.garberen.android.util.selection.SelectableViewHolder
import com.garberen.orionseattle.R
import com.daimajia.swipe.SwipeLayout
import java.util.Date

class MessageThreadViewHolder(itemView: View,
                              private val multiSelector: MultiSelector<String>,
                              private val onMessageThreadClicked: (messageThread: MessageThread) -> Unit,
                              private val onMessageThreadMarkedRead: (messageThread: MessageThread) -> Unit,
                              private val onMessageThreadRemoved: (messageThread: MessageThread) -> Unit) :
        RecyclerView.ViewHolder(itemView), SelectableViewHolder {

    /**
     * Set on each bind and used as the selection key. It stays null until the holder is first
     * bound.
     */
    private var threadId: String? = null

    override fun getSelectionKey(): Any? {
        return getThreadIdValue()
    }

    /**
     * While selection mode is active the row can't be swiped, and any row left open is closed with
     * animation.
     */
    override fun setSwipeLocked(isLocked: Boolean) {
        itemView.findViewById<SwipeLayout>(R.id.messageThreadRowSwipeLayout).setSwipeEnabled(!isLocked)
        if (isLocked) {
            itemView.findViewById<SwipeLayout>(R.id.messageThreadRowSwipeLayout).close(true)
        }
    }

    override fun setSelectedIndicator(isSelected: Boolean) {
        itemView.findViewById<View>(R.id.messageThreadRowSelectedIcon).visibility = if (isSelected) View.VISIBLE else View.GONE
    }

    fun getThreadIdValue(): String? {
        return this.threadId
    }

    fun bind(messageThread: MessageThread) {
        threadId = messageThread.id

        // Visible only for unread threads. Its click reports the thread through
        // onMessageThreadMarkedRead.
        itemView.findViewById<View>(R.id.messageThreadMarkUnreadButtonContainer).visibility = if (!messageThread.isRead) View.VISIBLE else View.GONE
        // Listeners are replaced on every bind. A recycled holder therefore acts on the thread it
        // now shows, not the one it showed before.
        itemView.findViewById<View>(R.id.messageThreadMarkUnreadButtonContainer).setOnClickListener {
            onMessageThreadMarkedRead(messageThread)
            itemView.findViewById<SwipeLayout>(R.id.messageThreadRowSwipeLayout).close(true)
            // Hides the dot at once, without waiting for a new list to come through the adapter.
            ViewUtils.setVisible(itemView.findViewById<View>(R.id.messageThreadRowUnreadDotImage), false)
        }
        itemView.findViewById<View>(R.id.messageThreadDeleteButtonContainer).setOnClickListener {
            onMessageThreadRemoved(messageThread)
        }

        itemView.findViewById<TextView>(R.id.messageThreadRowSubjectText).text = messageThread.subject
        // Measured against the clock at bind time, at minute resolution with abbreviated units.
        // For example, 90 minutes back reads as 1 hr. ago, and the text only updates when the row
        // is rebound.
        itemView.findViewById<TextView>(R.id.messageThreadRowTimeText).text = DateUtils.getRelativeTimeSpanString(
                messageThread.updatedAt.time, Date().time, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL)
        itemView.findViewById<TextView>(R.id.messageThreadLatestMessagePreviewText).text = messageThread.latestMessagePreview

        val context = itemView.context

        // An object-type icon takes precedence. Otherwise the avatar shows, cleared when the URL is
        // empty.
        val iconDrawable = getIconDrawable(context, messageThread.objectType)
        if (iconDrawable != null) {
            itemView.findViewById<ImageView>(R.id.messageThreadRowIconImage).setImageDrawable(iconDrawable)
            ViewUtils.setVisible(itemView.findViewById<ImageView>(R.id.messageThreadRowIconImage), true)
            ViewUtils.setVisible(itemView.findViewById<ImageView>(R.id.messageThreadRowAvatarImage), false)
        } else {
            ViewUtils.setVisible(itemView.findViewById<ImageView>(R.id.messageThreadRowIconImage), false)
            ViewUtils.setVisible(itemView.findViewById<ImageView>(R.id.messageThreadRowAvatarImage), true)
            ImageLoader.load(itemView.findViewById<ImageView>(R.id.messageThreadRowAvatarImage), messageThread.avatarUrl)
        }

        ViewUtils.setVisible(itemView.findViewById<View>(R.id.messageThreadRowUnreadDotImage), !messageThread.isRead)
        // The second dot appears only for threads with two or more messages.
        ViewUtils.setVisible(itemView.findViewById<View>(R.id.messageThreadRowConversationDotImage), messageThread.messageCount > 1)
        setSwipeLocked(multiSelector.isSelectable)
        setSelectedIndicator(multiSelector.isSelected(threadId))
        itemView.findViewById<View>(R.id.messageThreadRowCard).setOnClickListener {
            // In selection mode a tap toggles this row in the shared selector. The mark is flipped
            // locally without a rebind.
            if (multiSelector.isSelectable) {
                val isSelected = multiSelector.isSelected(threadId)
                multiSelector.setSelected(threadId, !isSelected)
                setSelectedIndicator(!isSelected)
            } else {
                onMessageThreadClicked(messageThread)
                // Marks the bound object read in place and hides the dot right away.
                messageThread.isRead = true
                ViewUtils.setVisible(itemView.findViewById<View>(R.id.messageThreadRowUnreadDotImage), !messageThread.isRead)
            }
        }
        // A long press enters selection mode and selects this row. When selection mode is already
        // on, returning false leaves the press unconsumed, so Android performs the click
        // afterwards and it toggles the row.
        itemView.findViewById<View>(R.id.messageThreadRowCard).setOnLongClickListener {
            if (!multiSelector.isSelectable) {
                multiSelector.isSelectable = true
                multiSelector.setSelected(threadId, true)
                setSelectedIndicator(true)
                return@setOnLongClickListener true
            }
            return@setOnLongClickListener false
        }
    }

    @SuppressLint("RestrictedApi")
    private fun getIconDrawable(context: Context, objectType: String?): Drawable? {
        // A null type yields no icon, so bind shows the avatar.
        if (objectType == null) return null

        // CommunityPost exits the function with null, and any unlisted type falls back to the
        // generic messages icon.
        val resource = when (objectType) {
            "BuildingTile" -> R.drawable.ic_explore
            "CommunityPost" -> return null
            "Document" -> R.drawable.ic_file
            "Event" -> R.drawable.ic_reservations_small
            "AuthorizedEntrant" -> R.drawable.ic_authorized_entries_dark
            "Deal" -> R.drawable.ic_market
            "Package" -> R.drawable.ic_package
            "MaintenanceRequest" -> R.drawable.ic_maintenance
            else -> R.drawable.ic_messages
        }

        // AppCompatDrawableManager is restricted library API, which is why the lint warning is
        // suppressed above.
        return AppCompatDrawableManager.get().getDrawable(context, resource)
    }

}
