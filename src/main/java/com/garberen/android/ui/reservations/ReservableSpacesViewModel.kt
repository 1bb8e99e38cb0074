/*
 * Fetches the reservable spaces once, when the ViewModel is created, and exposes the outcome as
 * LiveData. On success spaces gets the body, otherwise errorText gets the server's message, and
 * loading drops to false in both callbacks. Because the request starts in init, a ViewModel kept
 * across configuration changes does not fetch again.
 */
package com.garberen.android.ui.reservations

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.garberen.android.api.reservations.ReservationsApi
import com.garberen.android.api.reservations.ReservationsApi.ReservableSpacesResponse
import com.garberen.android.util.ErrorLiveData
import com.garberen.android.util.ViewUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Loads the reservable spaces and rentables once, for the activity and its list fragment.
 */
class ReservableSpacesViewModel : ViewModel() {

    /**
     * Starts true because the request is already under way before any observer subscribes.
     */
    private val loading = MutableLiveData(true)
    private val errorText = ErrorLiveData<String?>()
    val spaces = MutableLiveData<ReservableSpacesResponse>()

    init {
        ReservationsApi.create().reservableSpaces().enqueue(object : Callback<ReservableSpacesResponse> {
            override fun onResponse(call: Call<ReservableSpacesResponse>, response: Response<ReservableSpacesResponse>) {
                loading.value = false
                if (response.isSuccessful) {
                    spaces.value = response.body()
                } else {
                    errorText.value = ViewUtils.errorMessage(response)
                }
            }

            override fun onFailure(call: Call<ReservableSpacesResponse>, t: Throwable) {
                loading.value = false
                // A null message still reaches observers once, because ErrorLiveData marks every
                // set value as pending.
                errorText.value = null
            }
        })
    }

    fun loading(): LiveData<Boolean> = loading

    fun errorText(): LiveData<String?> = errorText
}
