/*
 * Drives EventsActivity under Robolectric against a freshly seeded server that it signs into
 * before each test. The tests check what the screen shows and which write requests the server
 * logged. They cover opening a calendar as a plain or weekly list, opening details without
 * fetching again, RSVP and cancel, a paid RSVP with payment options, and a payment-required
 * message paged with Back. Helpers build intents, read view texts, click views and record the
 * ViewModel's loading values, and idleUntil waits for each asynchronous answer.
 */
package com.garberen.android.ui.events

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.StandIn
import com.garberen.android.models.messagables.EventMessagable
import com.garberen.android.ui.payment.PaymentFragment
import com.garberen.orionseattle.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EventsActivityTest {
  private val context get() = RuntimeEnvironment.getApplication()

  @Before
  fun setUp() {
    StandIn.start()
    StandIn.signIn()
  }

  /**
   * setup takes the activity through create, start and resume before returning it.
   */
  private fun open(intent: Intent) = Robolectric.buildActivity(EventsActivity::class.java, intent).setup().get()

  /**
   * A messagable intent for one event in calendar c1, which opens the activity straight onto that
   * event.
   */
  private fun eventIntent(eventId: String) = EventsActivity.createMessagableIntent(context,
      EventMessagable(JSONObject().put("event_calendar_id", "c1").put("messagable_id", eventId)))

  private fun openEvent(eventId: String) = open(eventIntent(eventId))

  private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id)?.text?.toString()

  /**
   * observeForever needs no lifecycle, so it records every loading value, including those emitted
   * before the activity is set up.
   */
  private fun loads(a: EventsActivity) = mutableListOf<Boolean>().also { l ->
    ViewModelProviders.of(a).get(EventCalendarViewModel::class.java).loading.observeForever { l.add(it) }
  }

  private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

  @Test
  fun opensListOrWeeklyListWithProgressAndEndsWithoutCalendarId() {
    val controller = Robolectric.buildActivity(EventsActivity::class.java, EventsActivity.createIntent(context, "c1"))
    // Attached before setup so the recorded list starts with the first value the activity's
    // ViewModel emits.
    val loads = loads(controller.get())
    val a = controller.setup().get()
    StandIn.idleUntil { text(a, R.id.rowEventTitle) == "Rooftop Movie Night" }
    assertEquals(listOf(false, true, false), loads)

    val weekly = open(EventsActivity.createIntent(context, "c2"))
    StandIn.idleUntil { text(weekly, R.id.rowEventTitle) == "Spin Class" }
    assertTrue(weekly.supportFragmentManager.findFragmentByTag("FRAG_TAG_WEEKLY_EVENTS_LIST") is WeeklyEventsListFragment)

    // Without a calendar id the activity finishes itself during setup.
    assertTrue(Robolectric.buildActivity(EventsActivity::class.java).setup().get().isFinishing)
  }

  @Test
  fun tapShowsDetailsWithoutFetchingTheCalendarAgain() {
    val a = open(EventsActivity.createIntent(context, "c1"))
    // Looked up again on each call, because the holder exists only after the list has loaded and
    // laid out.
    val row = { a.findViewById<RecyclerView>(R.id.eventsRecycler)?.findViewHolderForAdapterPosition(1) }
    StandIn.idleUntil { row() != null }
    // Attached after the first load, so LiveData replays only the current false; a lone false
    // shows that the tap started no new fetch.
    val loads = loads(a)
    row()!!.itemView.performClick()
    StandIn.idleUntil { text(a, R.id.eventDetailsTitle) == "Wine Tasting" }
    assertEquals(listOf("Sat, Jun 8, 6:00 PM", "Instructor: Sam Vint", "Six local wines.", "Not reserved"),
        listOf(R.id.eventDetailsDate, R.id.eventDetailsInstructor, R.id.eventDetailsDescription, R.id.eventDetailsReserved).map { text(a, it) })
    assertEquals(listOf(false), loads)
  }

  @Test
  fun rsvpAndCancelAreRecordedAndOverrideTheLoadedCalendar() {
    // The controller is kept so that the same activity can be recreated later in this test.
    val controller = Robolectric.buildActivity(EventsActivity::class.java, eventIntent("e1")).setup()
    val a = controller.get()
    StandIn.idleUntil { text(a, R.id.eventDetailsReserved) == "Not reserved" }
    click(a, R.id.eventDetailsRsvp)
    StandIn.idleUntil { text(a, R.id.eventDetailsReserved) == "You are going" }
    // The RSVP updates the details in place instead of stacking a second details fragment.
    assertEquals(1, a.supportFragmentManager.fragments.count { it is EventDetailsFragment })
    // StandIn.log lists the server's write requests as method, path and body.
    assertTrue(StandIn.log().any { it.startsWith("POST /api/events/e1/rsvp") })
    click(a, R.id.eventDetailsCancelRsvp)
    StandIn.idleUntil { text(a, R.id.eventDetailsReserved) == "Not reserved" }
    assertTrue(StandIn.log().any { it.startsWith("DELETE /api/events/e1/rsvp") })
    // recreate mimics a configuration change; idling lets the restored fragments settle, and still
    // only one details fragment remains.
    val rotated = controller.recreate().get().also { shadowOf(Looper.getMainLooper()).idle() }
    assertEquals(1, rotated.supportFragmentManager.fragments.count { it is EventDetailsFragment })
  }

  @Test
  fun paidEventRsvpsWithTheChosenOptionAndAFailureStopsProgress() {
    val a = openEvent("e2")
    StandIn.idleUntil { text(a, R.id.eventDetailsReserved) == "Not reserved" }
    click(a, R.id.eventDetailsRsvp)
    // Payment options arrive asynchronously, so the test waits until both radio buttons exist.
    StandIn.idleUntil { a.findViewById<RadioGroup>(R.id.paymentOptions)?.childCount == 2 }
    val options = a.findViewById<RadioGroup>(R.id.paymentOptions)
    assertEquals("Two guests: 45.00", (options.getChildAt(1) as TextView).text.toString())

    options.check(options.getChildAt(1).id)
    click(a, R.id.paymentButton)
    // Progress shows at once, before the server answers.
    assertEquals(View.VISIBLE, a.findViewById<View>(R.id.paymentLoading).visibility)
    StandIn.idleUntil { a.findViewById<View>(R.id.paymentLoading).visibility == View.GONE }
    // The server rejects the second option; its message appears as a toast and the progress view
    // hides.
    assertEquals("Two guests is sold out", ShadowToast.getTextOfLatestToast())

    options.check(options.getChildAt(0).id)
    click(a, R.id.paymentButton)
    // A successful paid RSVP removes the PaymentFragment.
    StandIn.idleUntil { a.supportFragmentManager.fragments.none { it is PaymentFragment } }
    // The logged request body must contain the quoted id p1.
    assertTrue(StandIn.log().any { it.startsWith("POST /api/events/e2/rsvp") && "\"p1\"" in it })
  }

  @Test
  fun paymentRequiredMessageStepsBackInsideFirstAndAnEmptyOneFallsThroughToDetails() {
    val a = openEvent("e3") // two paragraphs
    StandIn.idleUntil { text(a, R.id.paymentRequiredMessage) == "This event is for club members." }
    click(a, R.id.paymentRequiredNext)
    assertEquals("Join at the front desk to RSVP.", text(a, R.id.paymentRequiredMessage))
    // Back steps to the previous paragraph instead of leaving the screen.
    a.onBackPressed()
    assertEquals("This event is for club members.", text(a, R.id.paymentRequiredMessage))
    assertFalse(a.isFinishing)
    // On the first paragraph, Back finishes the activity.
    a.onBackPressed()
    assertTrue(a.isFinishing)

    // With an empty message, the payment-required step is skipped and the details show directly.
    val details = openEvent("e6") // requires payment, empty message
    StandIn.idleUntil { text(details, R.id.eventDetailsTitle) == "Pool Party" }
  }
}
