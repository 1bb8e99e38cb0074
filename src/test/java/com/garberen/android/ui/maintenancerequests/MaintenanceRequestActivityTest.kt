/*
 * Tests the maintenance request form after signing in, with a fresh activity held in a for each
 * test. The spinners are the PickListSpinner children of the pick list layout in layout order;
 * choose selects a position and runs the main looper so selection listeners act. submit reads the
 * enabled state of the submit menu item, which tracks whether the form is complete. fillIn
 * produces a complete form with summary, schedule info, two picks and entry allowed.
 */
package com.garberen.android.ui.maintenancerequests

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.garberen.android.Application
import com.garberen.android.StandIn
import com.garberen.android.util.childrenOf
import com.garberen.orionseattle.R
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream

@RunWith(RobolectricTestRunner::class)
class MaintenanceRequestActivityTest {

    private lateinit var a: MaintenanceRequestActivity

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.signIn()
        a = open()
    }

    private fun open() = Robolectric.buildActivity(MaintenanceRequestActivity::class.java).setup().get()
    /**
     * Read on each access because the enabled state changes as fields change.
     */
    private val submit get() = shadowOf(a).optionsMenu.findItem(R.id.action_submit).isEnabled
    private val spinners get() = a.findViewById<ViewGroup>(R.id.pick_lists_layout).childrenOf().filterIsInstance<PickListSpinner>()
    private fun type(id: Int, text: String) = a.findViewById<EditText>(id).setText(text)
    private fun allowEntry() { a.findViewById<SwitchCompat>(R.id.allowed_to_enter_unit_switch_compat).isChecked = true }
    private fun choose(list: Int, position: Int) {
        spinners[list].setSelection(position)
        // Selection callbacks are posted, so the looper is run before any check.
        shadowOf(Looper.getMainLooper()).idle()
    }
    private fun fillIn() {
        type(R.id.summary_edittext, "Toilet runs all night")
        type(R.id.schedule_info_edittext, "Mornings")
        choose(0, 2)
        choose(1, 1)
        allowEntry()
    }
    private fun snackbar() = a.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    @Test
    fun showsBuildingTextsAndEmergencyPhone() {
        assertEquals("Staff may enter your unit to make the repair.", a.findViewById<TextView>(R.id.unit_entry_authorization_text_view).text)
        assertEquals("The maintenance team is notified at once.", a.findViewById<TextView>(R.id.maintenanceNotifyStaff).text)
        val button = a.findViewById<View>(R.id.maintenanceEmergencyPhoneButton)
        // Without telephony the button copies the number to the clipboard and shows a toast
        // instead of dialing.
        shadowOf(a.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false)
        button.performClick()
        assertEquals("206-555-0199", a.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        assertEquals(a.getString(R.string.phone_number_copied_to_clipboard), ShadowToast.getTextOfLatestToast())
        shadowOf(a.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        button.performClick()
        assertEquals(Uri.parse("tel:206-555-0199"), shadowOf(a).nextStartedActivity.data)

        // With an empty building object, a newly opened screen hides the emergency phone button.
        Application.getInstance().updateFromJson(JSONObject().put("building", JSONObject()))
        assertEquals(View.GONE, open().findViewById<View>(R.id.maintenanceEmergencyPhoneButton).visibility)
    }

    @Test
    fun submitNeedsSummaryScheduleInfoAndAChoiceInEveryEnabledPickList() {
        // The second list stays disabled until the first has a choice.
        assertFalse(spinners[1].isEnabled)
        choose(0, 1)
        assertTrue(spinners[1].isEnabled)
        choose(1, 2)
        type(R.id.schedule_info_edittext, "Mornings")
        // Schedule info and picks are not enough without a summary.
        assertFalse(submit)
        type(R.id.summary_edittext, "Sink leaks")
        assertTrue(submit)
        // Clearing schedule info disables submit, but allowing entry enables it again, so schedule
        // info is required only while entry is not allowed.
        type(R.id.schedule_info_edittext, "")
        assertFalse(submit)
        allowEntry()
        assertTrue(submit)
        // Resetting the first list to position 0 disables the second list and clears its pick,
        // which blocks submit.
        choose(0, 0)
        assertFalse(spinners[1].isEnabled)
        assertEquals("", spinners[1].selectedPickListItemId)
        assertFalse(submit)
    }

    @Test
    fun submitSendsTheRequestWithItsPhoto() {
        // Tapping the first add-photo child asks for the camera; granting it under request code
        // 1001 starts the picker for a result.
        a.findViewById<ViewGroup>(R.id.add_photo_view).getChildAt(0).performClick()
        a.onRequestPermissionsResult(1001, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val photo = Uri.parse("content://photos/1")
        // The content URI is backed by three bytes so the encoded image in the request can be
        // checked.
        shadowOf(a.contentResolver).registerInputStream(photo, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(photo))

        fillIn()
        shadowOf(a).clickMenuItem(R.id.action_submit)
        StandIn.idleUntil { snackbar() != null }

        assertEquals(a.getString(R.string.msg_maintenance_request_submitted), snackbar())
        // The JSON body is the text after the path in the single matching log line.
        val sent = JSONObject(StandIn.log().single { it.startsWith("POST /api/maintenance_requests") }.substringAfter("requests "))
        assertEquals("Toilet runs all night", sent.getString("summary"))
        assertEquals("AQID", sent.getString("image"))
        assertFalse(sent.getBoolean("unit_entry_restricted"))
        assertEquals("", sent.getString("schedule_info"))
        // Both picks are sent in list order.
        assertEquals("[\"bath\",\"toilet\"]", sent.getJSONArray("pick_list_item_ids").toString())
    }

    @Test
    fun failedSubmitShowsTheErrorAndEnablesSubmitAgain() {
        fillIn()
        // Repointing the base URL after the form is filled in makes the submit request fail.
        System.setProperty("api.base_url", "http://127.0.0.1:9/")
        shadowOf(a).clickMenuItem(R.id.action_submit)
        // Submit is disabled while the request runs and enabled again once it fails.
        assertFalse(submit)
        StandIn.idleUntil { submit }
        assertEquals(a.getString(R.string.error_submitting_maintenance_request), snackbar())
    }
}
