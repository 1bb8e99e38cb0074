/*
 * Fills a list row for an event message with its name, time, description and image, and makes the
 * whole row open the events screen for that event. Each bind installs a new EventClickListener
 * that holds the row view and the bound item, so a recycled row never opens the event it showed
 * before.
 */
package com.garberen.android.ui.messages.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.models.messagables.EventMessagable
import com.garberen.android.ui.events.EventsActivity
import com.garberen.android.util.ImageLoader
import com.garberen.orionseattle.R

class EventViewHolder constructor(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    fun bind(eventMessagable: EventMessagable) {
        with(itemView) {
            val eventName = itemView
                .findViewById<TextView>(R.id.messagableEventNameText)
            eventName.text = eventMessagable.name

            val eventTime = itemView
                .findViewById<TextView>(R.id.messagableEventTime)
            eventTime.text = eventMessagable.time

            val eventDescription = itemView
                .findViewById<TextView>(R.id.messagableEventDescription)
            eventDescription.text = eventMessagable.description

            val eventImage = itemView
                .findViewById<ImageView>(R.id.messagableEventImage)
            ImageLoader.load(eventImage, eventMessagable.imageUrl)

            setOnClickListener(EventClickListener(this, eventMessagable))
        }
    }

    class EventClickListener(
        private val itemView: View,
        private val eventMessagable: EventMessagable
    ) : View.OnClickListener {

        /**
         * The clicked view v is ignored. The stored row view gives the context, and the whole
         * event item, not just an id, is passed to createMessagableIntent before the activity is
         * started.
         */
        override fun onClick(v: View?) {
            itemView.context
                .apply {
                    EventsActivity
                        .createMessagableIntent(this, eventMessagable)
                        .also { startActivity(it) }
                }
        }
    }
}
