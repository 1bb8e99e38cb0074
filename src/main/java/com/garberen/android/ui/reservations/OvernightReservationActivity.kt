/*
 * Reuses ReservationActivity's posting and result handling for overnight stays. It replaces the
 * form with check-in and check-out date pickers and sends whole dates instead of timestamps.
 */
package com.garberen.android.ui.reservations

import android.content.Context
import android.content.Intent
import android.widget.DatePicker
import com.garberen.android.api.reservations.ReservationsApi
import com.garberen.android.model.ReservableSpace
import com.garberen.orionseattle.R
import java.util.Locale

/** Books check-in and check-out dates for an overnight space; returns RESULT_OK once booked. */
class OvernightReservationActivity : ReservationActivity() {

    override fun setUp(space: ReservableSpace) {
        setContentView(R.layout.activity_overnight_reservation)
        // Moves check-out one day past its own initial date. The hours picker of the base layout
        // is not set up here.
        findViewById<DatePicker>(R.id.overnightCheckOut).apply { updateDate(year, month, dayOfMonth + 1) }
    }

    override fun request() = ReservationsApi.ReservationRequest(date(R.id.overnightCheckIn), date(R.id.overnightCheckOut))

    private fun date(id: Int): String = findViewById<DatePicker>(id).let {
        // DatePicker counts months from zero, hence the +1, and Locale.US keeps the digits ASCII:
        // month index 0 and day 5 are written as 01-05 after the year.
        String.format(Locale.US, "%04d-%02d-%02d", it.year, it.month + 1, it.dayOfMonth)
    }

    companion object {
        fun createIntent(context: Context, space: ReservableSpace): Intent =
                Intent(context, OvernightReservationActivity::class.java).putExtra(EXTRA_SPACE, space)
    }
}
