package com.garberen.android.ui.leaserenewal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity

import com.garberen.android.api.ApiError
import com.garberen.android.api.requests.LeaseRenewalSignatureRequest
import com.garberen.android.util.ViewUtils
import com.garberen.orionseattle.R

import org.json.JSONObject

/**
 * The typed name is the signature; signing sends it with the term option and ends with RESULT_OK.
 */
class LeaseRenewalSignatureActivity : AppCompatActivity() {

    companion object {

        fun createIntent(context: Context, termOptionId: String): Intent {
            return Intent(context, LeaseRenewalSignatureActivity::class.java)
                    .putExtra("extras.term_id", termOptionId)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lease_renewal_signature)
        setTitle(R.string.lease_renewal_signature_title)
        val termOptionId = intent.getStringExtra("extras.term_id")!!

        findViewById<Button>(R.id.leaseRenewalSignatureSignButton).setOnClickListener {
            val signature = findViewById<EditText>(R.id.leaseRenewalSignatureText).text.toString()
            LeaseRenewalSignatureRequest(termOptionId, signature, object : ApiError.Callback {
                override fun success(jsonResult: JSONObject) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                override fun failure(errorCode: Int?, errorMessage: String?, request: ApiError, jsonResult: JSONObject?) {
                    ViewUtils.showErrorMessage(this@LeaseRenewalSignatureActivity, errorMessage)
                }
            }).showLoading().send()
        }
    }

}
