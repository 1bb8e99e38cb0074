/*
 * Hosts all event screens in one container. It reads a required calendar id and an optional event
 * id from the intent extras, observes the shared view model, and stacks list, details,
 * payment-required and payment fragments by tag. With an event id it opens that event's screen
 * directly; otherwise it shows the weekly or the plain list, depending on the calendar. Payment
 * results come back through the view model: a successful rsvp removes the payment fragment, and an
 * error shows a toast and stops the payment fragment's loading.
 */
package com.garberen.android.ui.events

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.garberen.android.model.Attendee
import com.garberen.android.model.Event
import com.garberen.android.models.messagables.EventMessagable
import com.garberen.android.ui.payment.PaymentDialogParams
import com.garberen.android.ui.payment.PaymentFragment
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.Logger
import com.garberen.android.util.ViewUtils
import com.garberen.orionseattle.R

class EventsActivity : BaseActivity(), EventSelectionListener {

  /**
   * Scoped to this activity, so the cached calendar and the rsvp map survive activity recreation.
   */
  private val viewModel by lazy { ViewModelProviders.of(this).get(EventCalendarViewModel::class.java) }
  override val isCollapsible = false
  override val screenTitle = ""

  private lateinit var eventCalendarId: String

  companion object {
    /**
     * The extra keys must match the ones read in onCreate.
     */
    fun createIntent(context: Context, eventCalendarId: String): Intent {
      return Intent(context, EventsActivity::class.java).putExtra("md.extras.event_calendar_id", eventCalendarId)
    }

    fun createMessagableIntent(context: Context, eventMessagable: EventMessagable): Intent {
      return Intent(context, EventsActivity::class.java)
          .putExtra("md.extras.event_calendar_id", eventMessagable.eventCalendarId)
          .putExtra("md.extras.event_id", eventMessagable.messagableId)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_events)

    // With no calendar id the activity logs, finishes and returns before observeViewModel, so the
    // lateinit field is never read uninitialized.
    eventCalendarId = intent?.extras?.getString("md.extras.event_calendar_id") ?: let {
      Logger.logError("${javaClass.simpleName} started with invalid or missing extra md.extras.event_calendar_id")
      finish()
      return
    }

    // Null when the activity was opened from createIntent, which selects the list branch below.
    val eventId = intent?.extras?.getString("md.extras.event_id", null)

    observeViewModel(eventCalendarId, eventId)
  }

  private fun observeViewModel(eventCalendarId: String, eventId: String?) {
    viewModel.loading.observe(this, Observer {
      val progressView = findViewById<ProgressBar>(R.id.eventsLoading)
      progressView.visibility = if (it == true) View.VISIBLE else View.GONE
    })
    // Stops the payment fragment's loading indicator so the user can retry after a failed request.
    viewModel.errorMessage.observe(this, Observer {
      ViewUtils.showToast(this, it)
      val paymentFragment = supportFragmentManager.findFragmentByTag("FRAG_TAG_EVENT_PAYMENT")
      (paymentFragment as? PaymentFragment)?.hideLoading()
    })
    viewModel.eventUpdated.observe(this, Observer {
      val paymentFragment = supportFragmentManager.findFragmentByTag("FRAG_TAG_EVENT_PAYMENT")
      // Closes the payment screen after a successful rsvp.
      paymentFragment?.let { supportFragmentManager.beginTransaction().remove(it).commit() }
    })
    // Re-emits on every RSVP change, so the details branch adds its screen only to an empty back
    // stack, and the list branches look up existing fragments by tag and add one only if none is
    // added yet.
    viewModel.loadCalendar(eventCalendarId).observe(this, Observer { calendar ->
      calendar ?: return@Observer

      if (eventId != null) {
        // The event must be in the loaded calendar, because first throws NoSuchElementException
        // when no event has that id.
        if (supportFragmentManager.backStackEntryCount == 0) showEventDetails(calendar.events.first { it.id == eventId })
      } else if (calendar.isWeekly) {
        val fragment = supportFragmentManager.findFragmentByTag("FRAG_TAG_WEEKLY_EVENTS_LIST")
            ?: WeeklyEventsListFragment.newInstance(eventCalendarId)
        // A fragment found by tag is already added, so this adds the list only on the first
        // emission.
        if (!fragment.isAdded) {
          supportFragmentManager
              .beginTransaction()
              .add(R.id.eventsContent, fragment, "FRAG_TAG_WEEKLY_EVENTS_LIST")
              .addToBackStack("weekly_event_list")
              .commit()
        }
      } else {
        val fragment = supportFragmentManager.findFragmentByTag("FRAG_TAG_EVENTS_LIST")
            ?: EventsListFragment.newInstance(eventCalendarId)
        if (!fragment.isAdded) {
          supportFragmentManager
              .beginTransaction()
              .add(R.id.eventsContent, fragment, "FRAG_TAG_EVENTS_LIST")
              .addToBackStack("event_list")
              .commit()
        }
      }
    })
  }

  override fun onBackPressed() {
    val paymentRequired = supportFragmentManager.findFragmentByTag("FRAG_TAG_EVENT_PAYMENT_REQUIRED")
    // The payment-required fragment gets the first chance to handle back through its own
    // navigation.
    if (paymentRequired is PaymentRequiredFragment && paymentRequired.canGoBack()) {
      paymentRequired.goBack()
    } else if (supportFragmentManager.backStackEntryCount == 1) {
      finish()
    } else {
      super.onBackPressed()
    }
  }

  override fun onEventSelected(event: Event) {
    showEventDetails(event)
  }

  fun showPayment(event: Event, attendee: Attendee?) {
    val purchaseOptions = event.purchaseOptions
    // Null when the event has no instructor, so the payment dialog gets no instructor line.
    val instructor = event.instructor?.let { getString(R.string.events_instructor, it) }
    val params = PaymentDialogParams(
        purchaseOptions,
        "Event Payment",
        R.string.purchase_options_price_display_event,
        event.title,
        event.dateText,
        instructor,
        event.description,
        R.string.bs_payment_button_rsvp
    )
    val frag = PaymentFragment.newInstance(params)
    // The purchase result comes back asynchronously through the eventUpdated and errorMessage
    // observers.
    frag.setOnPurchaseListener { purchaseOption ->
      viewModel.rsvpEvent(event, attendee = attendee, purchaseOption = purchaseOption)
    }
    supportFragmentManager.beginTransaction()
        .add(R.id.eventsContent, frag, "FRAG_TAG_EVENT_PAYMENT")
        .addToBackStack("event_payment")
        .commit()
  }

  private fun showEventDetails(event: Event) {
    // An event that requires payment but has no message still opens the normal details screen.
    if (event.requiresPayment && !event.paymentRequiredMessage.isNullOrEmpty()) {
      val frag = PaymentRequiredFragment.newInstance(
          message = event.paymentRequiredMessage!!, title = "Event Payment Required Nonmember"
      )
      supportFragmentManager
          .beginTransaction()
          .add(R.id.eventsContent, frag, "FRAG_TAG_EVENT_PAYMENT_REQUIRED")
          .addToBackStack("event_payment_required")
          .commit()
    } else {
      // Passes ids rather than the event, so the details screen can look the event up through
      // observeEvent and pick up rsvp changes.
      val fragment = EventDetailsFragment.newInstance(eventCalendarId, event.id)
      supportFragmentManager
          .beginTransaction()
          .add(R.id.eventsContent, fragment, "FRAG_TAG_EVENT_DETAILS")
          .addToBackStack("event_details")
          .commit()
    }
  }
}
