/*
 * Holds the state of the events screen: it fetches one event calendar through EventsApi, keeps the
 * local rsvp results in a map keyed by event id, and exposes loading, error and one-shot signal
 * streams. loadCalendar returns a mediator that re-emits the cached calendar whenever the calendar
 * or the rsvp map changes. observeEvent narrows that stream to one event and takes its reserved
 * flag from the map. rsvpEvent and cancelRsvp write to the map only on success, and that write
 * drives the re-emission.
 */
package com.garberen.android.ui.events

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.garberen.android.api.RsvpResponse
import com.garberen.android.api.events.EventsApi
import com.garberen.android.model.Attendee
import com.garberen.android.model.Event
import com.garberen.android.model.EventCalendar
import com.garberen.android.model.PurchaseOption
import com.garberen.android.util.ErrorLiveData
import com.garberen.android.util.ViewUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class EventCalendarViewModel : ViewModel() {

  /**
   * Lazy, so the API client is only built when the first request is made.
   */
  private val eventsApi: EventsApi by lazy { EventsApi.create() }

  // The most recently loaded calendar.
  private val calendar = MutableLiveData<EventCalendar>()
  // Local rsvp changes keyed by event id; also triggers a calendar refresh.
  private val rsvps = MutableLiveData<Map<String, Boolean>>().apply {
    // Starting with a value means that, once observed, this source makes the mediator emit
    // calendar.value right away, which is null if no calendar has loaded yet.
    value = emptyMap()
  }

  private val _loading = MutableLiveData<Boolean>().apply { value = false }
  val loading: LiveData<Boolean>
    get() = _loading
  val errorMessage = ErrorLiveData<String>()
  val rsvpChanged = ErrorLiveData<Any>()
  val eventUpdated = ErrorLiveData<Any>()

  /**
   * Loads the calendar data. Use the returned LiveData to update on changes to calendar state.
   */
  fun loadCalendar(eventCalendarId: String): LiveData<EventCalendar?> {
    // Skips the request when the cached calendar already has this id; the returned mediator then
    // replays the cached calendar.
    if (calendar.value == null || calendar.value!!.id != eventCalendarId) {
      _loading.value = true

      eventsApi.getEventCalendar(eventCalendarId).enqueue(object : Callback<EventsApi.CalendarResponse> {
        override fun onResponse(call: Call<EventsApi.CalendarResponse>, response: Response<EventsApi.CalendarResponse>) {
          _loading.value = false
          val calendarResponse = response.body()?.eventCalendar

          // A successful status with a missing body or missing eventCalendar still takes the error
          // branch.
          if (response.isSuccessful && calendarResponse != null) {
            calendar.value = calendarResponse
          } else {
            errorMessage.value = ViewUtils.errorMessage(response)
          }
        }

        override fun onFailure(call: Call<EventsApi.CalendarResponse>, t: Throwable) {
          _loading.value = false
          errorMessage.value = null
        }
      })
    }

    // Merge the triggers that should cause a new update into a single live data.
    return MediatorLiveData<EventCalendar?>().also { mediator ->
      mediator.addSource(calendar) { mediator.value = it }
      // Re-emits the same calendar object, so that mapped observers such as observeEvent apply the
      // updated rsvp overrides again.
      mediator.addSource(rsvps) { mediator.value = calendar.value }
    }
  }

  /**
   * Loads the calendar data, and updates it to include the live rsvp value. Otherwise does the same
   * as [loadCalendar]. Use the returned LiveData to update on changes to calendar or rsvp state.
   */
  fun observeEvent(eventId: String, eventCalendarId: String): LiveData<Event?> {
    // Runs on every mediator emission; for example, with rsvps {"e1" to true} and event e1 stored
    // with reserved = false, it emits a copy with reserved = true.
    return Transformations.map(loadCalendar(eventCalendarId)) { value ->
      val event = value?.events?.firstOrNull { it.id == eventId } ?: return@map null
      event.copy(reserved = rsvps.value?.get(eventId) ?: event.reserved)
    }
  }

  fun rsvpEvent(event: Event, attendee: Attendee? = null, purchaseOption: PurchaseOption? = null) {
    eventsApi.rsvp(event.id, attendee?.id, purchaseOption?.id)
        .enqueue(object : Callback<RsvpResponse> {
          override fun onResponse(call: Call<RsvpResponse>, response: Response<RsvpResponse>) {
            if (response.isSuccessful) {
              // Map plus keeps the later entry for a duplicate key, so {"e1" to false} + ("e1" to
              // true) gives {"e1" to true}.
              rsvps.value = (rsvps.value ?: emptyMap()) + mapOf(event.id to true)
              // Only a successful rsvp fires these two signals; a successful cancelRsvp only
              // updates the map.
              rsvpChanged.value = Unit
              eventUpdated.value = Unit
            } else {
              errorMessage.value = ViewUtils.errorMessage(response)
            }
          }

          override fun onFailure(call: Call<RsvpResponse>, t: Throwable) {
            errorMessage.value = null
          }
        })
  }

  fun cancelRsvp(event: Event) {
    eventsApi.cancelRsvp(event.id)
        .enqueue(object : Callback<RsvpResponse> {
          override fun onResponse(call: Call<RsvpResponse>, response: Response<RsvpResponse>) {
            if (response.isSuccessful) {
              // Records the cancellation as false so observeEvent overrides the server's reserved
              // flag for this event.
              rsvps.value = (rsvps.value ?: emptyMap()) + mapOf(event.id to false)
            } else {
              errorMessage.value = ViewUtils.errorMessage(response)
            }
          }

          override fun onFailure(call: Call<RsvpResponse>, t: Throwable) {
            errorMessage.value = null
          }
        })
  }
}
