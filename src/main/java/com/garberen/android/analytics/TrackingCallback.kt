package com.garberen.android.analytics

import com.garberen.android.model.RsvpResponse
import f.a.a_2
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TrackingCallback(
    private val successEvent: TrackingEvent,
    private val failureEvent: TrackingEvent
) : Callback<RsvpResponse> {
    /**
     * Retrofit calls this for every HTTP reply, error statuses included; failureEvent is logged
     * only from onFailure.
     */
    override fun onResponse(call: Call<RsvpResponse>, response: Response<RsvpResponse>) {
        if (response.isSuccessful) {
            a_2.a("Successfully tracked ${successEvent.name}")
        } else {
            a_2.a("Failed to track ${successEvent.name} because ${response.message()}")
        }
    }

    /**
     * Runs when no usable response arrived, such as a network error.
     */
    override fun onFailure(call: Call<RsvpResponse>, t: Throwable) {
        a_2.a(t, "Failed to track ${failureEvent.name}")
    }
}
