/*
 * Robolectric tests for ReservableSpacesActivity: setUp starts and signs into StandIn, launches
 * the activity and waits until the list adapter has items. Test data is read from the activity's
 * ReservableSpacesViewModel, so a test picks a space by predicate, binds that row by hand and
 * clicks it. Each tap idles the main looper so the resulting fragment, clipboard write or started
 * activity exists before assertions. Booking flows then launch the started intent's activity,
 * press reserve, and check the POST that StandIn logs.
 */
package com.garberen.android.ui.reservations

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.StandIn
import com.garberen.android.model.ReservableSpace
import com.garberen.android.ui.events.PaymentRequiredFragment
import com.garberen.orionseattle.R
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReservableSpacesActivityTest {

    private lateinit var activity: ReservableSpacesActivity
    private val recycler get() = activity.findViewById<RecyclerView>(R.id.reservablesRecycler)
    /**
     * value!! holds only after the setUp wait has seen items arrive.
     */
    private val spaces get() = ViewModelProviders.of(activity)[ReservableSpacesViewModel::class.java].spaces.value!!

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.signIn()
        activity = Robolectric.buildActivity(ReservableSpacesActivity::class.java).setup().get()
        StandIn.idleUntil { recycler.adapter!!.itemCount > 0 }
    }

    /**
     * row binds a fresh holder off-screen, so the views exist whether or not the RecyclerView has
     * laid out.
     */
    private fun row(position: Int): View {
        val adapter = recycler.adapter!!
        val holder = adapter.createViewHolder(recycler, adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        return holder.itemView
    }

    private fun tap(which: (ReservableSpace) -> Boolean): ReservableSpace {
        // The index into reservableSpaces doubles as the adapter position, which works because
        // those rows come first.
        val position = spaces.reservableSpaces.indexOfFirst(which)
        row(position).performClick()
        // Idling the main looper runs work the click posted before the caller inspects its
        // effects.
        shadowOf(Looper.getMainLooper()).idle()
        return spaces.reservableSpaces[position]
    }

    @Test
    fun listShowsSpacesRentablesAndTrailingRowOnlyWhenReservable() {
        val (s, r) = spaces.reservableSpaces.size to spaces.rentables.size
        val adapter = recycler.adapter!!
        // Order is spaces, rentables, then one trailing row: e.g. 5 spaces and 2 rentables give 8
        // items, view type 0 at 0, 1 at 5 and 2 at 7.
        assertEquals(s + r + 1, adapter.itemCount)
        assertEquals(listOf(0, 1, 2), listOf(0, s, s + r).map(adapter::getItemViewType))
        assertEquals(spaces.reservableSpaces[0].name, row(0).findViewById<TextView>(R.id.rowReservableSpaceName).text)
        // Position s is the first rentable row.
        assertEquals("3 of 4 available for rental.", row(s).findViewById<TextView>(R.id.rowRentableAvailability).text)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.reservableSpacesLoading).visibility)

        (adapter as ReservationsAdapter).setItems(spaces.reservableSpaces.filter { !it.isReservable }, spaces.rentables)
        // The assertions expect one non-reservable space, so the count becomes 1 + r with no
        // trailing row, and position r, the last rentable, is still type 1.
        assertEquals(1 + r, adapter.itemCount)
        assertEquals(1, adapter.getItemViewType(r))
    }

    @Test
    fun failedLoadShowsTheError() {
        // Pointing api.base_url at a closed local port makes the newly built activity's load fail,
        // which must show the generic error in a snackbar.
        System.setProperty("api.base_url", "http://127.0.0.1:1/")
        val failed = Robolectric.buildActivity(ReservableSpacesActivity::class.java).setup().get()
        val snackbar = { failed.findViewById<TextView>(com.google.android.material.R.id.snackbar_text) }
        StandIn.idleUntil { snackbar() != null }
        assertEquals(failed.getString(R.string.error_generic), snackbar().text.toString())
    }

    @Test
    fun phoneSpaceDialsOrCopiesTheNumber() {
        // With telephony reported, tapping a phone space must start ACTION_DIAL with a tel: URI;
        // with it off, the number must land on the clipboard.
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        val space = tap { it.isPhoneReservation }
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL to "tel:${space.phoneNumber}", dial.action to dial.data.toString())

        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false)
        tap { it.isPhoneReservation }
        val clipboard = activity.getSystemService(ClipboardManager::class.java)
        assertEquals(space.phoneNumber, clipboard.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun paymentSpaceShowsPaymentRequired() {
        // A paid space with a non-empty payment message must show PaymentRequiredFragment.
        tap { it.requiresPayment() && !it.paymentMessage.isNullOrEmpty() }
        assertTrue(activity.supportFragmentManager.fragments.any { it is PaymentRequiredFragment })
    }

    /**
     * book first checks that the started intent targets the expected class, then waits for the
     * booking screen to finish and requires a POST to that space's reservations path.
     */
    private fun <T : Activity> book(type: Class<T>, intent: Intent, space: ReservableSpace): T {
        assertEquals(type.name, intent.component!!.className)
        val booking = Robolectric.buildActivity(type, intent).setup().get()
        booking.findViewById<Button>(R.id.reservationReserve).performClick()
        StandIn.idleUntil { booking.isFinishing }
        assertTrue(StandIn.log().any { it.startsWith("POST /api/reservable_spaces/${space.id}/reservations") })
        return booking
    }

    @Test
    fun timeBasedSpaceBooksATime() {
        // Excluding phone, overnight and paid spaces leaves a time-based one, which starts
        // ReservationActivity.
        val space = tap { it.isReservable && !it.isPhoneReservation && !it.isOvernight && !it.requiresPayment() }
        book(ReservationActivity::class.java, shadowOf(activity).nextStartedActivity, space)
    }

    @Test
    fun overnightSpaceBooksDatesAndClosesTheList() {
        val space = tap { it.isOvernight }
        // The overnight screen is started for result; feeding RESULT_OK back must finish the list
        // as well.
        val started = shadowOf(activity).nextStartedActivityForResult
        val booking = book(OvernightReservationActivity::class.java, started.intent, space)
        assertEquals(Activity.RESULT_OK, shadowOf(booking).resultCode)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertTrue(activity.isFinishing)
    }
}
