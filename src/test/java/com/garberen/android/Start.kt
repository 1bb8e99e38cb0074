package com.garberen.android

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garberen.android.ui.home.myunit.HomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The app's start for the README's start command: the stand-in server, then HomeActivity under
 * Robolectric as the host, printing the texts its screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        StandIn.start()
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        StandIn.idleUntil { Application.getInstance().isSignedIn }
        println("== ${activity.javaClass.simpleName}: ${activity.title}")
        print(activity.window.decorView)
    }

    private fun print(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { print(view.getChildAt(it)) }
    }
}
