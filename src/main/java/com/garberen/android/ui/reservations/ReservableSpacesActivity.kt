package com.garberen.android.ui.reservations

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.garberen.android.model.ReservableSpace
import com.garberen.android.ui.events.PaymentRequiredFragment
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.PhoneUtils
import com.garberen.android.util.PhoneUtils.copyToClipboard
import com.garberen.android.util.PhoneUtils.dialIntent
import com.garberen.android.util.ViewUtils.showMessage
import com.garberen.orionseattle.R

/**
 * Main list of reservable spaces.
 *
 * Handles non-overnight (time-based) reservables by launching ReservationActivity,
 * and overnight reservables by launching OvernightReservationActivity.
 * Spaces reserved by phone dial the phone instead.
 */
class ReservableSpacesActivity : BaseActivity(), ReservationsFragment.OnReservableSpaceClickListener {

    override val screenTitle get() = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reservable_space)

        findViewById<Toolbar>(R.id.basicToolbar).setTitle(R.string.activity_title_reservable_spaces)
        findViewById<Toolbar>(R.id.basicToolbar).setNavigationOnClickListener {
            onBackPressed()
        }

        val model = ViewModelProviders.of(this).get(ReservableSpacesViewModel::class.java)
        observeViewModel(model)

        // The fragment manager restores fragments after recreation, so the list fragment is added
        // only on first creation to avoid stacking a duplicate over the restored one.
        if (savedInstanceState == null) {
            val fragment = ReservationsFragment.newInstance()
            supportFragmentManager.beginTransaction()
                    .add(R.id.reservableSpacesContent, fragment, FRAG_TAG_RESERVABLES)
                    .addToBackStack("reservables")
                    .commit()
        }
    }

    /**
     * Custom back handling: checks if the PaymentRequiredFragment can handle back,
     * then finishes if on last fragment.
     */
    override fun onBackPressed() {
        val paymentRequiredFragment = supportFragmentManager.findFragmentByTag(FRAG_TAG_PAYMENT_REQUIRED) as? PaymentRequiredFragment
        // The payment-required fragment gets the first chance to consume back before any
        // back-stack popping or finishing.
        if (paymentRequiredFragment != null && paymentRequiredFragment.canGoBack()) {
            paymentRequiredFragment.goBack()
        } else if (supportFragmentManager.backStackEntryCount == 1) {
            // we're on the last fragment, so just finish the activity
            finish()
        } else {
            super.onBackPressed()
        }
    }

    private fun observeViewModel(model: ReservableSpacesViewModel) {
        model.loading().observe(this, Observer { isLoading ->
            findViewById<ProgressBar>(R.id.reservableSpacesLoading).visibility =
                if (isLoading == true) View.VISIBLE else View.GONE
        })
        model.errorText().observe(this, Observer { errorText ->
            showMessage(this, errorText)
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // finish once an overnight reservation has succeeded
        if (requestCode == REQUEST_OVERNIGHT_RESERVATION && resultCode == Activity.RESULT_OK) {
            finish()
        }
        // Still passed to super so fragments can receive results for their own requests.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Called when the user taps an item in the reservable spaces list.
     * Decides on the appropriate action: dial phone, show payment, launch overnight flow,
     * or launch time-based reservation flow.
     */
    override fun onReservableSpaceClick(reservableSpace: ReservableSpace) {
        if (reservableSpace.isPhoneReservation) {
            dialPhoneOrCopy(reservableSpace)
        } else {
            openReservationFlow(reservableSpace)
        }
    }

    /** Dials the space's phone number, or copies it to clipboard if dialing isn't possible. */
    private fun dialPhoneOrCopy(reservableSpace: ReservableSpace) {
        if (PhoneUtils.hasTelephony(this)) {
            startActivity(dialIntent(reservableSpace.phoneNumber))
        } else {
            // Devices that cannot dial get the number on the clipboard instead, with a message
            // saying so.
            copyToClipboard(this, reservableSpace.phoneNumber)
            showMessage(this, R.string.phone_number_copied_to_clipboard)
        }
    }

    /**
     * Routes the user to the correct reservation flow:
     * 1. If the space requires payment and has a payment message, show the payment-required fragment.
     * 2. If overnight, launch OvernightReservationActivity.
     * 3. Otherwise, launch ReservationActivity.
     */
    private fun openReservationFlow(reservableSpace: ReservableSpace) {
        // If the reservable requires payment, take the user to a payment-required fragment
        val paymentMessage = reservableSpace.paymentMessage
        // A space that requires payment but has no message skips this screen and goes straight to
        // the normal reservation flow.
        if (reservableSpace.requiresPayment() && !paymentMessage.isNullOrEmpty()) {
            // Non-empty here, per the check above.
            val fragment = PaymentRequiredFragment.newInstance(paymentMessage!!, "Reservation Payment Required Nonmember")
            supportFragmentManager.beginTransaction()
                    .add(R.id.reservableSpacesContent, fragment, FRAG_TAG_PAYMENT_REQUIRED)
                    .addToBackStack("reservation_payment_required")
                    .commit()
            // Return so no reservation activity is launched on top of the payment screen.
            return
        }
        if (reservableSpace.isOvernight) {
            val intent = OvernightReservationActivity.createIntent(this, reservableSpace)
            // Started for a result so onActivityResult can close this list once the overnight
            // booking succeeds.
            startActivityForResult(intent, REQUEST_OVERNIGHT_RESERVATION)
        } else {
            val intent = ReservationActivity.createIntent(this, reservableSpace)
            // No result is awaited here, so this list stays open after a time-based reservation.
            startActivity(intent)
        }
    }

    override fun isCustomBackEnabled() = false

    companion object {

        private const val REQUEST_OVERNIGHT_RESERVATION = 100
        private const val FRAG_TAG_RESERVABLES = "FRAG_TAG_RESERVABLES"
        private const val FRAG_TAG_PAYMENT_REQUIRED = "FRAG_TAG_PAYMENT_REQUIRED"

        fun createIntent(context: Context): Intent {
            return Intent(context, ReservableSpacesActivity::class.java)
        }
    }
}
