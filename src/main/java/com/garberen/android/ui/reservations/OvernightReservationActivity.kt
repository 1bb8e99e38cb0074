package com.garberen.android.ui.reservations

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.DatePicker
import com.garberen.android.api.reservations.ReservationsApi
import com.garberen.android.model.ReservableSpace
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.ViewUtils
import com.garberen.orionseattle.R
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Locale

/** Books check-in and check-out dates for an overnight space; returns RESULT_OK once booked. */
class OvernightReservationActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_overnight_reservation)
        val space = intent.getSerializableExtra(ReservationActivity.EXTRA_SPACE) as ReservableSpace
        title = space.name
        findViewById<DatePicker>(R.id.overnightCheckOut).apply { updateDate(year, month, dayOfMonth + 1) }
        findViewById<Button>(R.id.overnightReserve).setOnClickListener { reserve(space) }
    }

    private fun reserve(space: ReservableSpace) {
        val request = ReservationsApi.ReservationRequest(date(R.id.overnightCheckIn), date(R.id.overnightCheckOut))
        ReservationsApi.create().reserve(space.id, request).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    ViewUtils.showToast(this@OvernightReservationActivity, R.string.reservation_confirmed)
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    ViewUtils.showMessage(this@OvernightReservationActivity, ViewUtils.errorMessage(response))
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                ViewUtils.showMessage(this@OvernightReservationActivity, null as String?)
            }
        })
    }

    private fun date(id: Int): String = findViewById<DatePicker>(id).let {
        String.format(Locale.US, "%04d-%02d-%02d", it.year, it.month + 1, it.dayOfMonth)
    }

    companion object {
        fun createIntent(context: Context, space: ReservableSpace): Intent =
                Intent(context, OvernightReservationActivity::class.java).putExtra(ReservationActivity.EXTRA_SPACE, space)
    }
}
