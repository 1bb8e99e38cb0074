/*
 * Retrofit endpoints for the deals list and for one deal; instance builds a fresh service and each
 * Call must still be enqueued.
 */
package com.garberen.android.api.deals

import com.garberen.android.api.Api
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface DealsRepository {
    @GET("api/deals")
    fun deals(): Call<DealsResponse>

    @GET("api/deals/{id}")
    fun deal(@Path("id") id: String): Call<DealResponse>

    companion object {
        fun instance(): DealsRepository = Api.retrofit().create(DealsRepository::class.java)
    }
}
