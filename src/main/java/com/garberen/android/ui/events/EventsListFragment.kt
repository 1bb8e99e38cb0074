/*
 * Loads the calendar through the activity-scoped EventCalendarViewModel and pushes its events into
 * a private adapter, redrawing all rows on each update. The calendar id comes from the arguments
 * that newInstance sets. Each row's click listener calls onClick, which casts the activity at tap
 * time. The class is open, so it can be subclassed.
 */
package com.garberen.android.ui.events

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.model.Event
import com.garberen.android.util.inflate
import com.garberen.orionseattle.R

/**
 * The calendar's events from the activity's view model; a tap goes to the activity's
 * [EventSelectionListener].
 */
open class EventsListFragment : Fragment() {

  companion object {
    fun newInstance(calendarId: String) = EventsListFragment().apply { arguments = bundleOf("calendar_id" to calendarId) }
  }

  /**
   * The activity is looked up at tap time, not when the field is built before attachment; a host
   * without EventSelectionListener makes the cast throw on the first tap.
   */
  private val adapter = EventsAdapter { (activity as EventSelectionListener).onEventSelected(it) }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
      inflater.inflate(R.layout.fragment_events_list, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // The adapter is a field, so it keeps its events when the view is rebuilt while the fragment
    // lives.
    view.findViewById<RecyclerView>(R.id.eventsRecycler).also {
      it.layoutManager = LinearLayoutManager(context)
      it.adapter = adapter
    }
    val viewModel = ViewModelProviders.of(requireActivity()).get(EventCalendarViewModel::class.java)
    // Each new view gets a fresh observer bound to its lifecycle; a null calendar changes nothing.
    viewModel.loadCalendar(arguments!!.getString("calendar_id")!!).observe(viewLifecycleOwner, Observer {
      it ?: return@Observer
      // Swapping the whole list and calling notifyDataSetChanged redraws every row, with no
      // per-item animation.
      adapter.events = it.events
      adapter.notifyDataSetChanged()
    })
  }

  /**
   * Holds the list directly; change it only on the main thread, followed by a notify call.
   */
  private class EventsAdapter(private val onClick: (Event) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var events = emptyList<Event>()

    override fun getItemCount() = events.size

    /**
     * Rows have no holder class, so bind looks up each TextView by id every time.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(inflate(parent, R.layout.row_event)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
      val event = events[position]
      holder.itemView.findViewById<TextView>(R.id.rowEventTitle).text = event.title
      holder.itemView.findViewById<TextView>(R.id.rowEventDate).text = event.dateText
      // A new listener on each bind captures the row's current event, so a recycled row reports
      // the event it now shows.
      holder.itemView.setOnClickListener { onClick(event) }
    }
  }
}
