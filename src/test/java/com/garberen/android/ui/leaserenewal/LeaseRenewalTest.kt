/*
 * Walks the lease renewal flow through the choose term, agreement and signature screens, passing
 * each started intent into the next Robolectric-built activity and feeding results back by hand.
 * forgetLeaseRenewal replaces the cached user with one that has no leaseRenewal, so the choose
 * screen must load the offer instead of reading it from the user. Request code 100 ties each
 * screen to the result it waits for; after signing, results flow back to the agreement and then to
 * the choose screen, and both finish.
 */
package com.garberen.android.ui.leaserenewal

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import com.garberen.android.Application
import com.garberen.android.StandIn
import com.garberen.android.ui.messages.NewMessageActivity
import com.garberen.orionseattle.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LeaseRenewalTest {
    private val app get() = Application.getInstance()

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.signIn()
    }

    private fun chooseTerm() = Robolectric.buildActivity(LeaseRenewalChooseTermActivity::class.java).setup().get()
    /**
     * A user object holding only a name leaves leaseRenewal unset.
     */
    private fun forgetLeaseRenewal() = app.updateFromJson(JSONObject().put("user", JSONObject().put("name", "Dana")))
    private fun terms(a: Activity) = a.findViewById<RadioGroup>(R.id.leaseTermRadioGroup)

    /** Picks the first term and taps Next; returns the agreement screen it opens. */
    private fun agreement(choose: Activity): LeaseRenewalAgreementActivity {
        (terms(choose).getChildAt(0) as RadioButton).isChecked = true
        choose.findViewById<View>(R.id.leaseRenewalNextButton).performClick()
        // Peeks so the intent stays queued; the signing test later reads it from the choose screen
        // with nextStartedActivityForResult.
        val next = shadowOf(choose).peekNextStartedActivityForResult()
        assertEquals(100, next.requestCode)
        return Robolectric.buildActivity(LeaseRenewalAgreementActivity::class.java, next.intent).setup().get()
    }

    @Test
    fun termsComeFromTheCacheOrTheStandInAndNextFollowsThePick() {
        // Here the two terms are present without waiting, while after forgetLeaseRenewal they
        // appear only after a wait.
        assertEquals(2, terms(chooseTerm()).childCount)
        forgetLeaseRenewal()
        val choose = chooseTerm()
        StandIn.idleUntil { terms(choose).childCount == 2 }
        assertEquals("12 months at \$2,150/mo", (terms(choose).getChildAt(0) as RadioButton).text)
        // Loading also stores the offer back on the current user.
        assertTrue(app.currentUser.leaseRenewal != null)
        val next = choose.findViewById<View>(R.id.leaseRenewalNextButton)
        // Next stays disabled until a term is checked.
        assertFalse(next.isEnabled)
        (terms(choose).getChildAt(1) as RadioButton).isChecked = true
        assertTrue(next.isEnabled)
    }

    @Test
    fun signingSendsTheTermClosesBothScreensAndEndsTheOffer() {
        val choose = chooseTerm()
        val agreement = agreement(choose)
        agreement.findViewById<CheckBox>(R.id.leaseRenewalUnderstandCheckbox).isChecked = true
        agreement.findViewById<View>(R.id.leaseRenewalAgreementSignButton).performClick()
        val sign = shadowOf(agreement).nextStartedActivityForResult
        assertEquals(100, sign.requestCode)
        val signature = Robolectric.buildActivity(LeaseRenewalSignatureActivity::class.java, sign.intent).setup().get()
        signature.findViewById<EditText>(R.id.leaseRenewalSignatureText).setText("Dana Resident")
        signature.findViewById<View>(R.id.leaseRenewalSignatureSignButton).performClick()
        // The signature screen finishes only after its request completes.
        StandIn.idleUntil { signature.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(signature).resultCode)
        // Exactly one signature request is sent, carrying the first term's id t12 and the typed
        // name.
        assertEquals(listOf("POST /api/lease_renewal/signature {\"term_option_id\":\"t12\",\"signature\":\"Dana Resident\"}"),
                StandIn.log().filter { "signature" in it })

        // Passing RESULT_OK back makes the agreement finish with RESULT_OK as well.
        shadowOf(agreement).receiveResult(sign.intent, Activity.RESULT_OK, null)
        assertTrue(agreement.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(agreement).resultCode)
        // The choose screen's intent is still queued because agreement only peeked at it.
        shadowOf(choose).receiveResult(shadowOf(choose).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        assertTrue(choose.isFinishing)

        // With the offer signed and none cached, the loaded answer has none: the screen ends.
        forgetLeaseRenewal()
        val again = chooseTerm()
        StandIn.idleUntil { again.isFinishing }
    }

    @Test
    fun askAQuestionOpensANewMessage() {
        val choose = chooseTerm()
        choose.findViewById<View>(R.id.leaseRenewalAskQuestionButton).performClick()
        val intent = shadowOf(choose).nextStartedActivity
        assertEquals(NewMessageActivity::class.java.name, intent.component!!.className)
        assertEquals("Question about my lease renewal", intent.getStringExtra("subject"))
    }

    @Test
    fun theAgreementShowsTheTermWithTheSessionAndSignFollowsTheCheckbox() {
        val agreement = agreement(chooseTerm())
        val web = shadowOf(agreement.findViewById<WebView>(R.id.leaseRenewalAgreementWebView))
        // The page URL ends with the chosen term's id, and the load sends the session token as the
        // Authorization header.
        assertTrue(web.lastLoadedUrl.endsWith("id=t12"))
        assertEquals("Token ${app.sessionToken}", web.lastAdditionalHttpHeaders["Authorization"])
        val sign = agreement.findViewById<View>(R.id.leaseRenewalAgreementSignButton)
        val box = agreement.findViewById<CheckBox>(R.id.leaseRenewalUnderstandCheckbox)
        // Sign is enabled exactly while the checkbox is checked.
        assertFalse(sign.isEnabled)
        box.isChecked = true
        assertTrue(sign.isEnabled)
        box.isChecked = false
        assertFalse(sign.isEnabled)
    }
}
