package com.garberen.android.ui.home.messages

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.View
import androidx.appcompat.widget.AppCompatDrawableManager
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.model.MessageThread
import com.garberen.android.util.ImageLoader
import com.garberen.android.util.ViewUtils
import com.garberen.android.util.selection.MultiSelector
import com.garberen.android.util.selection.SelectableViewHolder
import com.garberen.orionseattle.R
import kotlinx.android.synthetic.main.message_thread_list_row.view.*
import java.util.Date

class MessageThreadViewHolder(itemView: View,
                              private val multiSelector: MultiSelector<String>,
                              private val onMessageThreadClicked: (messageThread: MessageThread) -> Unit,
                              private val onMessageThreadMarkedRead: (messageThread: MessageThread) -> Unit,
                              private val onMessageThreadRemoved: (messageThread: MessageThread) -> Unit) :
        RecyclerView.ViewHolder(itemView), SelectableViewHolder {

    /**
     * Set on every bind and used as this row's selection key.
     */
    private var threadId: String? = null

    override fun getSelectionKey(): Any? {
        return getThreadIdValue()
    }

    /**
     * Swiping is disabled while selection mode is on.
     */
    override fun setSwipeLocked(isLocked: Boolean) {
        itemView.messageThreadRowSwipeLayout.setSwipeEnabled(!isLocked)
        if (isLocked) {
            itemView.messageThreadRowSwipeLayout.a(true)
        }
    }

    override fun setSelectedIndicator(isSelected: Boolean) {
        itemView.messageThreadRowSelectedIcon.visibility = if (isSelected) View.VISIBLE else View.GONE
    }

    fun getThreadIdValue(): String? {
        return this.threadId
    }

    fun bind(messageThread: MessageThread) {
        threadId = messageThread.id

        itemView.messageThreadMarkUnreadButtonContainer.visibility = if (!messageThread.isRead) View.VISIBLE else View.GONE
        // Hides the unread dot at once, without waiting for the adapter to rebind.
        itemView.messageThreadMarkUnreadButtonContainer.setOnClickListener {
            onMessageThreadMarkedRead(messageThread)
            itemView.messageThreadRowSwipeLayout.a(true)
            ViewUtils.setVisible(itemView.messageThreadRowUnreadDotImage, false)
        }
        itemView.messageThreadDeleteButtonContainer.setOnClickListener {
            onMessageThreadRemoved(messageThread)
        }

        itemView.messageThreadRowSubjectText.text = messageThread.subject
        // Resolution is one minute. For example, an updatedAt 300,000 ms before now shows as five
        // minutes ago, in abbreviated form.
        itemView.messageThreadRowTimeText.text = DateUtils.getRelativeTimeSpanString(
                messageThread.updatedAt.time, Date().time, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL)
        itemView.messageThreadLatestMessagePreviewText.text = messageThread.latestMessagePreview

        val context = itemView.context

        // An object-type icon takes precedence. The avatar is loaded only when there is no icon
        // and the URL is non-empty.
        val iconDrawable = getIconDrawable(context, messageThread.objectType)
        if (iconDrawable != null) {
            itemView.messageThreadRowIconImage.setImageDrawable(iconDrawable)
            ViewUtils.setVisible(itemView.messageThreadRowIconImage, true)
            ViewUtils.setVisible(itemView.messageThreadRowAvatarImage, false)
        } else if (!TextUtils.isEmpty(messageThread.avatarUrl)) {
            ViewUtils.setVisible(itemView.messageThreadRowIconImage, false)
            ViewUtils.setVisible(itemView.messageThreadRowAvatarImage, true)
            ImageLoader.loadImage(itemView.messageThreadRowAvatarImage, messageThread.avatarUrl)
        }

        ViewUtils.setVisible(itemView.messageThreadRowUnreadDotImage, !messageThread.isRead)
        // The conversation dot shows only for threads with more than one message.
        ViewUtils.setVisible(itemView.messageThreadRowConversationDotImage, messageThread.messageCount > 1)
        setSwipeLocked(multiSelector.isSelectable)
        setSelectedIndicator(multiSelector.isSelected(threadId))
        itemView.messageThreadRowCard.setOnClickListener {
            // In selection mode a tap toggles selection instead of opening the thread.
            if (multiSelector.isSelectable) {
                val isSelected = multiSelector.isSelected(threadId)
                multiSelector.setSelected(threadId, !isSelected)
                setSelectedIndicator(!isSelected)
            } else {
                onMessageThreadClicked(messageThread)
                // Mutates the object held in the adapter's list, so the dot hides without a
                // rebind.
                messageThread.isRead = true
                ViewUtils.setVisible(itemView.messageThreadRowUnreadDotImage, !messageThread.isRead)
            }
        }
        itemView.messageThreadRowCard.setOnLongClickListener {
            // A long press enters selection mode and selects this row. In selection mode it
            // returns false, leaving the event unconsumed.
            if (!multiSelector.isSelectable) {
                multiSelector.isSelectable = true
                multiSelector.setSelected(threadId, true)
                setSelectedIndicator(true)
                return@setOnLongClickListener true
            }
            return@setOnLongClickListener false
        }
    }

    /**
     * AppCompatDrawableManager is a restricted AppCompat API.
     */
    @SuppressLint("RestrictedApi")
    private fun getIconDrawable(context: Context, objectType: String?): Drawable? {
        if (objectType == null) return null

        // CommunityPost has no icon, so the avatar path is used. Unknown types get the generic
        // messages icon.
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

        return AppCompatDrawableManager.get().getDrawable(context, resource)
    }

}
