/*
 * Reserves a space passed in as a serializable extra. setUp builds the form, and the Reserve
 * button posts request()'s start and end for the space's id. Subclasses override only setUp and
 * request, as the overnight screen does, so onCreate keeps the shared posting and result handling.
 * A successful answer shows a confirmation toast, sets RESULT_OK and finishes; otherwise the
 * server's error message, or the generic one, appears in a Snackbar.
 */
package com.garberen.android.ui.reservations

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.DatePicker
import android.widget.NumberPicker
import android.widget.TimePicker
import com.garberen.android.api.reservations.ReservationsApi
import com.garberen.android.model.ReservableSpace
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.ViewUtils
import com.garberen.orionseattle.R
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Books a start time and a number of hours, up to the space's maximum, for a time-based space. */
open class ReservationActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if EXTRA_SPACE is missing, so the screen must be opened through a
        // createIntent.
        val space = intent.getSerializableExtra(EXTRA_SPACE) as ReservableSpace
        title = space.name
        // Must run before the button lookup because it sets the content view; any subclass layout
        // must therefore contain reservationReserve.
        setUp(space)
        findViewById<Button>(R.id.reservationReserve).setOnClickListener {
            ReservationsApi.create().reserve(space.id, request()).enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    if (response.isSuccessful) {
                        ViewUtils.showToast(this@ReservationActivity, R.string.reservation_confirmed)
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        ViewUtils.showMessage(this@ReservationActivity, ViewUtils.errorMessage(response))
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    // On a network failure the null text makes showMessage fall back to the
                    // generic error.
                    ViewUtils.showMessage(this@ReservationActivity, null as String?)
                }
            })
        }
    }

    protected open fun setUp(space: ReservableSpace) {
        setContentView(R.layout.activity_reservation)
        findViewById<NumberPicker>(R.id.reservationHours).apply {
            minValue = 1
            // A null maximum means 24 hours. toInt truncates and the floor of 1 keeps the range
            // valid, so 0.5 gives 1 and 3.9 gives 3.
            maxValue = maxOf(1, (space.maxReservationHours ?: 24.0).toInt())
        }
    }

    @Suppress("DEPRECATION") // hour and minute need API 23
    protected open fun request(): ReservationsApi.ReservationRequest {
        val date = findViewById<DatePicker>(R.id.reservationDate)
        val time = findViewById<TimePicker>(R.id.reservationTime)
        // DatePicker and Calendar both count months from zero, so the month passes through
        // unchanged; the seconds are zeroed.
        val start = Calendar.getInstance().apply { set(date.year, date.month, date.dayOfMonth, time.currentHour, time.currentMinute, 0) }
        // Adding hours rolls past midnight: a 22:30 start with 3 hours ends at 01:30 on the next
        // day.
        val end = (start.clone() as Calendar).apply { add(Calendar.HOUR_OF_DAY, findViewById<NumberPicker>(R.id.reservationHours).value) }
        // Local time with no zone offset, and Locale.US keeps the digits ASCII.
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        return ReservationsApi.ReservationRequest(format.format(start.time), format.format(end.time))
    }

    companion object {
        const val EXTRA_SPACE = "space"

        fun createIntent(context: Context, space: ReservableSpace): Intent =
                Intent(context, ReservationActivity::class.java).putExtra(EXTRA_SPACE, space)
    }
}
