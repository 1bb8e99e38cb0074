/*
 * Retrofit callback that only writes Timber debug logs about an RSVP tracking request; the two
 * events supply nothing but names for the log text.
 */
package com.garberen.android.analytics

import com.garberen.android.api.RsvpResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class TrackingCallback(
    private val successEvent: TrackingEvent,
    private val failureEvent: TrackingEvent
) : Callback<RsvpResponse> {
    override fun onResponse(call: Call<RsvpResponse>, response: Response<RsvpResponse>) {
        // isSuccessful means an HTTP status from 200 to 299; any other status logs the server's
        // message.
        if (response.isSuccessful) {
            Timber.d("Successfully tracked ${successEvent.name}")
        } else {
            Timber.d("Failed to track ${successEvent.name} because ${response.message()}")
        }
    }

    /**
     * Runs when no response arrives, such as on a network or parsing error.
     */
    override fun onFailure(call: Call<RsvpResponse>, t: Throwable) {
        Timber.d(t, "Failed to track ${failureEvent.name}")
    }
}
