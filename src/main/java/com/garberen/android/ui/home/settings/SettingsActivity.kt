/*
 * Shows the signed-in user's profile and a list of settings cards, each wired to its own debounced
 * click listener. The profile fields are filled by loadUserInfo at creation, and again when a
 * result for request code 332 arrives. The privacy policy and terms listeners call back into
 * showUrl, which opens one lazily built dialog and loads the page into the WebView inside its
 * custom view, so both pages share that dialog. The user info area also counts taps and clears the
 * application cache on each multiple of seven.
 */
package com.garberen.android.ui.home.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.afollestad.materialdialogs.MaterialDialog
import com.garberen.android.Application
import com.garberen.orionseattle.R.id as Id
import com.garberen.android.ui.home.BaseHomeActivity
import com.garberen.android.util.ImageLoader
import com.garberen.android.util.ViewUtils
import com.garberen.orionseattle.R

class SettingsActivity : BaseHomeActivity() {

    companion object {

        @JvmStatic
        fun createIntent(context: Context, snackbarResId: Int? = null): Intent {
            val intent = Intent(context, SettingsActivity::class.java)
            snackbarResId?.let { resId ->
                val message = context.getString(resId)
                intent.putExtra("md.extras.snackbar_message", message)
            }
            return intent
        }

    }

    override val screenTitle: String = "Settings"

    /**
     * Looked up by id on each access, so it only works after setContentView has run in onCreate.
     */
    override val container: ViewGroup
        get() = findViewById<CoordinatorLayout>(Id.settingsContainer)

    /**
     * Instance field, so it starts at zero for each new instance of the activity and is never
     * reset otherwise.
     */
    private var tapCount = 0
    /**
     * Built on first access and then reused for every page shown through showUrl.
     */
    private val dialog: MaterialDialog by lazy {
        MaterialDialog.Builder(this)
                .customView(R.layout.dialog_webview, false)
                .build()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        // Must follow setContentView, since loadUserInfo looks up its text and image views by id.
        loadUserInfo()

        // Every seventh tap on the user info clears the cache directory.
        findViewById<ConstraintLayout>(Id.settingsUserInfoLayout)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        tapCount++
                        if (tapCount % 7 == 0) {
                            Application.getInstance().clearCache()
                            ViewUtils.showMessage(
                                    this@SettingsActivity,
                                    "Cleared the cache directory.")
                        }
                    }
                })

        findViewById<CardView>(Id.settingsChangePhoto)
                .apply {
                    // The first 500 is the listener's intervalMs and the second is the debounce
                    // time handed to DebouncedClickListener; the other cards use the same pair.
                    setOnClickListener(SettingsChangePhotoClickListener(
                            500L,
                            500L,
                            this@SettingsActivity))
                }

        findViewById<CardView>(Id.settingsNotification)
                .apply {
                    setOnClickListener(SettingsNotificationClickListener(
                            500L,
                            500L,
                            this@SettingsActivity))
                }

        findViewById<CardView>(Id.settingsFeedback)
                .apply {
                    setOnClickListener(SettingsFeedbackClickListener(
                            500L,
                            500L,
                            this@SettingsActivity))
                }

        findViewById<CardView>(Id.settingsTermsOfService)
                .apply {
                    setOnClickListener(SettingsTermsOfServiceClickListener(
                            500L,
                            500L,
                            this@SettingsActivity))
                }

        findViewById<CardView>(Id.settingsPrivacyPolicy)
                .apply {
                    setOnClickListener(SettingsPrivacyPolicyClickListener(
                            500L,
                            500L,
                            this@SettingsActivity))
                }

        // Unlike the other cards, this listener gets no reference to the activity.
        findViewById<CardView>(Id.settingsSignOut)
                .setOnClickListener(SettingsSignOutClickListener(500L, 500L))

        findViewById<TextView>(Id.settingsBuildInfoVersionText)
                .text = getString(R.string.settings_build_version, "3.16")

        findViewById<TextView>(Id.settingsBuildInfoBuildNumberText)
                .text = getString(
                R.string.settings_build_number_and_hash,
                3,
                "bfb07f72")
    }

    override fun onDestroy() {
        super.onDestroy()
        dialog.dismiss()
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // For 332 the result code and data are ignored, so any outcome refreshes the profile
        // fields.
        when (requestCode) {
            332 -> {
                loadUserInfo()
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    private fun loadUserInfo() {
        val user = Application.getInstance().currentUser

        findViewById<TextView>(Id.settingsNameText)
                .text = user.name

        findViewById<TextView>(Id.settingsEmailText)
                .text = user.email

        findViewById<TextView>(Id.settingsPhoneText)
                .text = user.phone

        findViewById<ImageView>(Id.settingsAvatarImage)
                .apply {
                    ImageLoader.load(this, user.avatarUrl)
                }
    }

    /**
     * The dialog is shown before the page is loaded; if the custom view or its WebView cannot be
     * found, the dialog still appears but nothing is loaded.
     */
    internal fun showUrl(url: String) {
        dialog.show()

        dialogWebView?.loadUrl(url)
    }

    private val dialogWebView: WebView?
        get() = dialog.customView?.findViewById(R.id.settingsDialogWebView)

}
