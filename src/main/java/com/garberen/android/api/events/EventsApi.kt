/*
 * Wraps the Retrofit service for event calendars and RSVPs; create builds the service on the
 * shared Retrofit, and each method returns a Call that the caller must still enqueue or execute.
 */
package com.garberen.android.api.events

import com.garberen.android.api.Api
import com.garberen.android.api.RsvpResponse
import com.garberen.android.model.EventCalendar
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

class EventsApi private constructor(private val service: Service) {

    /**
     * The calendar is read from an event_calendar key, following the snake_case naming of the
     * shared Gson.
     */
    data class CalendarResponse(val eventCalendar: EventCalendar)

    interface Service {
        @GET("api/event_calendars/{id}")
        fun getEventCalendar(@Path("id") id: String): Call<CalendarResponse>

        @POST("api/events/{id}/rsvp")
        fun rsvp(@Path("id") eventId: String, @Body body: Map<String, String?>): Call<RsvpResponse>

        @DELETE("api/events/{id}/rsvp")
        fun cancelRsvp(@Path("id") eventId: String): Call<RsvpResponse>
    }

    fun getEventCalendar(id: String) = service.getEventCalendar(id)

    /**
     * Both ids go into the JSON body under snake_case keys, and either may be null.
     */
    fun rsvp(eventId: String, attendeeId: String?, purchaseOptionId: String?) =
        service.rsvp(eventId, mapOf("attendee_id" to attendeeId, "purchase_option_id" to purchaseOptionId))

    fun cancelRsvp(eventId: String) = service.cancelRsvp(eventId)

    companion object {
        fun create() = EventsApi(Api.retrofit().create(Service::class.java))
    }
}
