/*
 * Exercises the settings screen, built fresh after signing in for every test, with helpers that
 * click or read views by id. Tests cover the shown profile and build info, clearing the cache on
 * repeated taps, the shared web dialog for terms and privacy, the photo upload through activity
 * results, the intents for notification settings and feedback, sign-out followed by a restart into
 * HomeActivity, and the extras createIntent stores.
 */
package com.garberen.android.ui.home.settings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.webkit.WebView
import android.widget.TextView
import com.garberen.android.Application
import com.garberen.android.StandIn
import com.garberen.android.ui.home.myunit.HomeActivity
import com.garberen.android.ui.messages.NewMessageActivity
import com.garberen.orionseattle.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private val app get() = Application.getInstance()
    private lateinit var activity: SettingsActivity

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.signIn()
        activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    }

    private fun click(id: Int) = activity.findViewById<android.view.View>(id).performClick()
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun showsTheUserAndTheBuild() {
        assertEquals(listOf("Dana Resident", "dana@example.com", "206-555-0100", "Version 3.16", "Build 3 (bfb07f72)"),
                listOf(R.id.settingsNameText, R.id.settingsEmailText, R.id.settingsPhoneText,
                        R.id.settingsBuildInfoVersionText, R.id.settingsBuildInfoBuildNumberText).map(::text))
    }

    @Test
    fun everySeventhTapOnTheUserInfoClearsTheCache() {
        val file = File(activity.cacheDir, "cached")
        // Over 14 taps the file is rewritten on taps 1 and 8; it must survive taps 1 to 6 and 8 to
        // 13 and be gone after taps 7 and 14, so the count starts over after each clear.
        for (tap in 1..14) {
            if (tap % 7 == 1) file.writeText("x")
            click(R.id.settingsUserInfoLayout)
            assertEquals(tap % 7 != 0, file.exists())
        }
        // The snackbar appears only after the main looper runs its pending work.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Cleared the cache directory.", text(com.google.android.material.R.id.snackbar_text))
    }

    @Test
    fun termsAndPrivacyOpenInTheOneWebDialog() {
        click(R.id.settingsTermsOfService)
        val dialog = ShadowDialog.getLatestDialog()
        val webView = dialog.findViewById<WebView>(R.id.settingsDialogWebView)
        assertEquals(activity.getString(R.string.config_url_terms_of_service), shadowOf(webView).lastLoadedUrl)
        click(R.id.settingsPrivacyPolicy)
        // The privacy link reuses the open dialog and its WebView rather than creating another.
        assertSame(dialog, ShadowDialog.getLatestDialog())
        assertEquals(activity.getString(R.string.config_url_privacy_policy), shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun changePhotoUploadsThePickedImage() {
        click(R.id.settingsChangePhoto)
        // The chooser is started from posted work, so the looper is run before reading it.
        shadowOf(Looper.getMainLooper()).idle()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.action)
        val image = File(activity.cacheDir, "photo.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Returning a file URI as the chooser result starts the upload of that file's bytes.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        // avatarUrl becomes non-null only after the upload answer is applied.
        StandIn.idleUntil { app.currentUser.avatarUrl != null }
        // The logged body must carry the three written bytes in the exact encoded form shown.
        assertTrue(StandIn.log().any { it.startsWith("POST /api/user/avatar {\"image\":\"AQID\"}") })
        // No fragment may remain on the screen after the upload.
        assertTrue(activity.supportFragmentManager.fragments.isEmpty())
    }

    @Test
    fun notificationsAndFeedbackOpenTheirScreens() {
        click(R.id.settingsNotification)
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.action)
        assertEquals(activity.packageName, settings.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        click(R.id.settingsFeedback)
        val message = shadowOf(activity).nextStartedActivity
        assertEquals(NewMessageActivity::class.java.name, message.component!!.className)
        assertEquals("App feedback", message.getStringExtra("subject"))
    }

    @Test
    fun signOutClearsTheAccountAndTheStartSignsInAgain() {
        // Sign-out clears the account within the click itself.
        click(R.id.settingsSignOut)
        assertFalse(app.isSignedIn)
        val home = shadowOf(activity).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        // FLAG_ACTIVITY_CLEAR_TASK drops the existing task, so the settings screen is not left
        // behind home.
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // Starting home from that intent must sign in again.
        Robolectric.buildActivity(HomeActivity::class.java, home).setup()
        StandIn.idleUntil { app.isSignedIn }
    }

    @Test
    fun createIntentStoresTheTextNotTheId() {
        // The extra holds the resolved string rather than the resource id; without a resource the
        // extra is absent.
        val intent = SettingsActivity.createIntent(activity, R.string.settings_sign_out)
        assertEquals("Sign out", intent.getStringExtra("md.extras.snackbar_message"))
        assertFalse(SettingsActivity.createIntent(activity).hasExtra("md.extras.snackbar_message"))
    }
}
