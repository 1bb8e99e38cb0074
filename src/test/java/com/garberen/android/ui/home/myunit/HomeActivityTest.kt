package com.garberen.android.ui.home.myunit

import android.widget.TextView
import com.garberen.android.Application
import com.garberen.android.StandIn
import com.garberen.orionseattle.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    @Before
    fun setUp() = StandIn.start()

    @Test
    fun startSignsInAndGreetsTheUser() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        StandIn.idleUntil { Application.getInstance().isSignedIn }

        val name = Application.getInstance().currentUser.name
        assertTrue(name.isNotEmpty())
        assertEquals("Hi $name", activity.findViewById<TextView>(R.id.homeGreeting).text.toString())
        assertTrue(StandIn.log().any { it.startsWith("POST /api/session") })
    }

    @Test
    fun resumedScreenIsTracked() {
        StandIn.signIn()
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        StandIn.idleUntil { StandIn.log().any { it.startsWith("POST /api/tracking_events") && "Home" in it } }
    }
}
