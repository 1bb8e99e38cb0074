/*
 * Starts the home screen without signing in first, checking that the screen signs itself in,
 * greets the user by name and routes each home button to its screen. A second test signs in
 * beforehand and checks that showing the screen sends a tracking event naming Home.
 */
package com.garberen.android.ui.home.myunit

import android.view.View
import android.widget.TextView
import com.garberen.android.Application
import com.garberen.android.StandIn
import com.garberen.android.ui.events.EventsActivity
import com.garberen.android.ui.home.deals.DealsActivity
import com.garberen.android.ui.home.iwantto.IWantToActivity
import com.garberen.android.ui.home.messages.MessagesActivity
import com.garberen.android.ui.home.settings.SettingsActivity
import com.garberen.android.ui.leaserenewal.LeaseRenewalChooseTermActivity
import com.garberen.orionseattle.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    @Before
    fun setUp() = StandIn.start()

    @Test
    fun startSignsInAndGreetsTheUser() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Sign-in completes after setup returns, so the test waits for the flag before reading the
        // user.
        StandIn.idleUntil { Application.getInstance().isSignedIn }

        val name = Application.getInstance().currentUser.name
        assertTrue(name.isNotEmpty())
        assertEquals("Hi $name", activity.findViewById<TextView>(R.id.homeGreeting).text.toString())
        // The sign-in went through the session endpoint.
        assertTrue(StandIn.log().any { it.startsWith("POST /api/session") })

        val entries = mapOf(
            R.id.homeIWantTo to IWantToActivity::class.java, R.id.homeDeals to DealsActivity::class.java,
            R.id.homeMessages to MessagesActivity::class.java, R.id.homeEvents to EventsActivity::class.java,
            R.id.homeLeaseRenewal to LeaseRenewalChooseTermActivity::class.java, R.id.homeSettings to SettingsActivity::class.java)
        // nextStartedActivity removes the intent it returns, so each click's intent is checked
        // before the next click.
        for ((buttonId, screen) in entries) {
            activity.findViewById<View>(buttonId).performClick()
            assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun resumedScreenIsTracked() {
        StandIn.signIn()
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        // Passes only once a tracking request mentioning Home appears in the log; there is no
        // other assertion.
        StandIn.idleUntil { StandIn.log().any { it.startsWith("POST /api/tracking_events") && "Home" in it } }
    }
}
