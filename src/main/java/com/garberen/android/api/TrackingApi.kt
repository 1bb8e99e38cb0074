/*
 * Retrofit endpoint that posts a TrackingEvent; the answer is read as an RsvpResponse and
 * trackScreen enqueues the Call.
 */
package com.garberen.android.api

import com.garberen.android.analytics.TrackingEvent
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface TrackingApi {
    companion object {
        fun create(): TrackingApi = Api.retrofit().create(TrackingApi::class.java)
    }

    @POST("api/tracking_events")
    fun track(@Body event: TrackingEvent): Call<RsvpResponse>
}
