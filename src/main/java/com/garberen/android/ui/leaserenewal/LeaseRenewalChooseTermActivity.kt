/*
 * Lets the user pick one of the term options of their lease renewal and continue to the agreement
 * screen, or ask a question by message instead. Options come from the lease renewal cached on the
 * current user; if none is cached, they are fetched with ApiClient.loadTermOptions, merged into
 * the application state and read again. Each option becomes a radio button whose tag holds the
 * option id, and submitSelectedTerm reads that tag to start the agreement screen with request code
 * 100. When that screen returns OK, this activity closes as well.
 */
package com.garberen.android.ui.leaserenewal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.garberen.android.Application
import com.garberen.orionseattle.R.id as Id
import com.garberen.android.api.ApiError
import com.garberen.android.api.requests.ApiClient
import com.garberen.android.model.LeaseRenewal
import com.garberen.android.ui.messages.NewMessageActivity
import com.garberen.android.util.Logger
import com.garberen.android.util.ViewUtils
import com.garberen.orionseattle.R

import org.json.JSONObject
import timber.log.Timber

class LeaseRenewalChooseTermActivity : AppCompatActivity() {

    companion object {

        fun createIntent(context: Context): Intent {
            return Intent(context, LeaseRenewalChooseTermActivity::class.java)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lease_renewal_choose_term)
        findViewById<Toolbar>(Id.basicToolbar).setTitle(R.string.lease_renewal_choose_term_title)
        findViewById<Toolbar>(Id.basicToolbar).setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })

        val leaseRenewal = Application.getInstance().currentUser.leaseRenewal
        // The progress bar is shown while the request runs, and both callbacks hide it again
        // before doing anything else.
        if (leaseRenewal == null) {
            findViewById<ProgressBar>(Id.leaseTermOptionsProgressBar).let { ViewUtils.setVisible(it, true) }
            ApiClient.loadTermOptions(
                    { jsonResult: JSONObject ->
                        findViewById<ProgressBar>(Id.leaseTermOptionsProgressBar).let { ViewUtils.setVisible(it, false) }
                        // The response is merged first so that the reread below sees any lease
                        // renewal it contains; if there is still none, the error is logged and the
                        // screen closes.
                        Application.getInstance().updateFromJson(jsonResult)

                        val leaseRenewal = Application.getInstance().currentUser.leaseRenewal
                        if (leaseRenewal == null) {
                            Logger.logError(
                                    "LeaseRenewalChooseTermActivity started but current user has no lease renewal")
                            finish()
                            ViewUtils.showMessage(this@LeaseRenewalChooseTermActivity, R.string.lease_renewal_error_missing)
                        }
                        else {
                            addTermOptions(leaseRenewal)
                        }
                    },
                    { _: Int?, message: String?, _: ApiError?, _: JSONObject? ->
                        findViewById<ProgressBar>(Id.leaseTermOptionsProgressBar).let { ViewUtils.setVisible(it, false) }
                        // Only the message argument of the error callback is used; the status,
                        // error object and raw JSON are ignored.
                        ViewUtils.showErrorMessage(this@LeaseRenewalChooseTermActivity, message)
                    })
        }
        else {
            addTermOptions(leaseRenewal)
        }

        findViewById<RadioGroup>(Id.leaseTermRadioGroup).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                // RadioGroup reports -1 when the selection is cleared, so Next is enabled only
                // while an option is checked.
                findViewById<Button>(Id.leaseRenewalNextButton).let { it.isEnabled = checkedId != -1 }
            }
        })

        findViewById<Button>(Id.leaseRenewalNextButton).setOnClickListener(LeaseRenewalNextClickListener(500L, 500L, this))
        findViewById<Button>(Id.leaseRenewalAskQuestionButton).setOnClickListener(LeaseRenewalAskQuestionClickListener(500L, 500L, this))
    }

    private fun addTermOptions(leaseRenewal: LeaseRenewal) {
        for (termOption in leaseRenewal.termOptions) {
            // With attachToRoot true, inflate returns the group rather than the new button, so the
            // button is fetched as the last child; with two options already added, childCount
            // becomes 3 and getChildAt(2) is the new one.
            layoutInflater.inflate(R.layout.lease_term_option_radio_button, findViewById<RadioGroup>(Id.leaseTermRadioGroup), true)
            val radio = findViewById<RadioGroup>(Id.leaseTermRadioGroup).getChildAt(findViewById<RadioGroup>(Id.leaseTermRadioGroup).childCount - 1)
            (radio as RadioButton).text = termOption.label
            // The tag carries the option id to submitSelectedTerm, which starts the agreement
            // screen only when the tag is a String.
            radio.tag = termOption.id
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            // 100 is the request code of the agreement screen
            requestCode == 100 && resultCode == Activity.RESULT_OK -> {
                finish()
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    internal fun submitSelectedTerm() {
        val radioGroup = findViewById<RadioGroup>(Id.leaseTermRadioGroup)
        val id: Int = radioGroup.checkedRadioButtonId
        // Nothing happens when no radio is checked.
        if (id != -1) {
            radioGroup.findViewById<RadioButton>(id).tag.let {
                when (it) {
                    is String -> {
                        startActivityForResult(
                                LeaseRenewalAgreementActivity.createIntent(this@LeaseRenewalChooseTermActivity, it),
                                100)
                    }
                    else -> {
                        Timber.d("Selected radio doesn't have a tag")
                    }
                }
            }
        }
    }

    internal fun openNewMessage() {
        // The subject is preset from the ask-question string resource before the new message
        // screen opens.
        val subject = getString(R.string.lease_renewal_message_subject_ask_question)
        startActivity(NewMessageActivity.createIntent(this@LeaseRenewalChooseTermActivity, subject))
    }

}
