/*
 * Retrofit endpoints to list reservable spaces and rentables and to book a space; create builds
 * the service on the shared Retrofit.
 */
package com.garberen.android.api.reservations

import com.garberen.android.api.Api
import com.garberen.android.model.Rentable
import com.garberen.android.model.ReservableSpace
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface ReservationsApi {

    /**
     * Read from the reservable_spaces and rentables keys through the snake_case Gson policy.
     */
    data class ReservableSpacesResponse(val reservableSpaces: List<ReservableSpace>, val rentables: List<Rentable>)

    /**
     * Sent as starts_at and ends_at; the strings go as given, with no date formatting here.
     */
    data class ReservationRequest(val startsAt: String, val endsAt: String)

    @GET("api/reservable_spaces")
    fun reservableSpaces(): Call<ReservableSpacesResponse>

    /**
     * The answer is kept as a raw ResponseBody, so the caller must read or close it.
     */
    @POST("api/reservable_spaces/{id}/reservations")
    fun reserve(@Path("id") spaceId: String, @Body request: ReservationRequest): Call<ResponseBody>

    companion object {
        fun create(): ReservationsApi = Api.retrofit().create(ReservationsApi::class.java)
    }
}
