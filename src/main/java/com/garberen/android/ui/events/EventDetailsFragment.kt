/*
 * Shows one event and its RSVP buttons, and redraws each time the shared EventCalendarViewModel
 * emits a new state of that event. The view model is scoped to the activity, so every fragment of
 * the activity works on the same calendar data. The RSVP button sends events with purchase options
 * to EventsActivity.showPayment and other events to the view model; cancel goes to the view model.
 */
package com.garberen.android.ui.events

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.garberen.android.util.ViewUtils
import com.garberen.orionseattle.R

/**
 * One event of the calendar, with the live RSVP state. RSVP to a paid event goes through the
 * activity's payment screen.
 */
class EventDetailsFragment : Fragment() {

  companion object {
    /**
     * Both ids go into arguments, which the framework keeps when the fragment is recreated;
     * onViewCreated reads them back with !!, so both must be set.
     */
    fun newInstance(calendarId: String, eventId: String) =
        EventDetailsFragment().apply { arguments = bundleOf("calendar_id" to calendarId, "event_id" to eventId) }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
      inflater.inflate(R.layout.fragment_event_details, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Scoped to the activity, so this returns the same instance the list fragment gets.
    val viewModel = ViewModelProviders.of(requireActivity()).get(EventCalendarViewModel::class.java)
    val eventId = arguments!!.getString("event_id")!!
    // Bound to viewLifecycleOwner, so the observer stops when the view is destroyed; a null event
    // leaves the views as they were.
    viewModel.observeEvent(eventId, arguments!!.getString("calendar_id")!!).observe(viewLifecycleOwner, Observer { event ->
      event ?: return@Observer
      view.findViewById<TextView>(R.id.eventDetailsTitle).text = event.title
      view.findViewById<TextView>(R.id.eventDetailsDate).text = event.dateText
      // A null instructor sets null text, which leaves the view empty.
      view.findViewById<TextView>(R.id.eventDetailsInstructor).text = event.instructor?.let { getString(R.string.events_instructor, it) }
      view.findViewById<TextView>(R.id.eventDetailsDescription).text = event.description
      view.findViewById<TextView>(R.id.eventDetailsReserved)
          .setText(if (event.reserved) R.string.events_reserved else R.string.events_not_reserved)

      val rsvp = view.findViewById<Button>(R.id.eventDetailsRsvp)
      // Exactly one of the RSVP and cancel buttons is visible, chosen by reserved.
      ViewUtils.setVisible(rsvp, !event.reserved)
      // Listeners are set again on each emission, so they act on the latest event.
      rsvp.setOnClickListener {
        // Any purchase option goes to the payment screen with null as the chosen option, and the
        // view model is not called here.
        if (event.purchaseOptions.isNotEmpty()) {
          (activity as EventsActivity).showPayment(event, null)
        } else {
          viewModel.rsvpEvent(event)
        }
      }
      val cancel = view.findViewById<Button>(R.id.eventDetailsCancelRsvp)
      ViewUtils.setVisible(cancel, event.reserved)
      cancel.setOnClickListener { viewModel.cancelRsvp(event) }
    })
  }
}
