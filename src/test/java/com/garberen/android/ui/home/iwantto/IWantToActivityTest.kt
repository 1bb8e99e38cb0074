package com.garberen.android.ui.home.iwantto

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import com.garberen.android.Application
import com.garberen.android.StandIn
import com.garberen.android.ui.authorizedentrants.NewAuthorizedEntrantActivity
import com.garberen.android.ui.authorizedentrants.NewVisitorActivity
import com.garberen.android.ui.home.bulletin.CreateCommunityPostActivity
import com.garberen.android.ui.maintenancerequests.MaintenanceRequestActivity
import com.garberen.android.ui.payments.ClickPayActivity
import com.garberen.android.ui.pets.PetListActivity
import com.garberen.android.ui.reservations.ReservableSpacesActivity
import com.garberen.android.util.childrenOf
import com.garberen.orionseattle.R
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class IWantToActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.signIn()
    }

    private fun open() = Robolectric.buildActivity(IWantToActivity::class.java).setup().get()

    /**
     * Each call builds a new screen, so every tap starts fresh and nextStartedActivity holds only
     * that tap's intent.
     */
    private fun opened(action: Int): Intent? = open().run {
        findViewById<View>(action).performClick()
        // The screen must finish even when nothing could be opened.
        assertTrue(isFinishing)
        shadowOf(this).nextStartedActivity
    }

    @Test
    fun eachActionOfTheAccountsFeaturesOpensItsScreen() {
        // The toolbar title greets the signed-in user by name.
        assertEquals("Hi Dana Resident", open().findViewById<Toolbar>(R.id.basicToolbar).title)
        mapOf(
            R.id.iWantToActionMaintenanceRequest to MaintenanceRequestActivity::class.java,
            R.id.iWantToActionBulletin to CreateCommunityPostActivity::class.java,
            R.id.iWantToActionReservation to ReservableSpacesActivity::class.java,
            R.id.iWantToActionPayment to ClickPayActivity::class.java,
            R.id.iWantToActionVisitor to NewVisitorActivity::class.java,
            R.id.iWantToActionAuthorizedEntrant to NewAuthorizedEntrantActivity::class.java,
            R.id.iWantToActionRegisterPet to PetListActivity::class.java
        ).forEach { (action, screen) -> assertEquals(screen.name, opened(action)!!.component!!.className) }

        val clickPay = Robolectric.buildActivity(ClickPayActivity::class.java, opened(R.id.iWantToActionPayment)).setup().get()
        // ClickPayActivity's content root is itself a WebView, taken as child 0 of
        // android.R.id.content.
        val page = clickPay.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals("https://pay.example.com/redirect?unit=4B", shadowOf(page).lastLoadedUrl)

        // Replacing the user's features with only pets and visitors must hide every other action;
        // a new screen is opened to read visibility after the change.
        Application.getInstance().updateFromJson(JSONObject().put("user", JSONObject().put("features", JSONArray(listOf("pets", "visitors")))))
        val shown = open().findViewById<ViewGroup>(R.id.iWantToActionsLayout).childrenOf().filter { it.visibility == View.VISIBLE }
        // The expected order follows the layout's child order, not the order of the features
        // array.
        assertEquals(listOf(R.id.iWantToActionVisitor, R.id.iWantToActionRegisterPet), shown.map { it.id })
    }

    @Test
    fun paymentsPortalOpensInABrowserOrIsLoggedWhenNothingCanOpenIt() {
        // With no activity able to handle the portal URL nothing is started and a log line is
        // written instead, while opened still requires the screen to finish.
        assertNull(opened(R.id.iWantToActionPaymentsPortal))
        assertTrue(ShadowLog.getLogs().any { "Unable to open payment portal url" in it.msg })

        val portal = Intent(Intent.ACTION_VIEW, Uri.parse("https://pay.example.com/harborview"))
        // Registering a resolver for this exact intent makes the view intent resolvable, so the
        // second tap starts it.
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        shadowOf(Application.getInstance().packageManager).addResolveInfoForIntent(portal, browser)
        assertEquals(portal.data, opened(R.id.iWantToActionPaymentsPortal)!!.data)
    }
}
