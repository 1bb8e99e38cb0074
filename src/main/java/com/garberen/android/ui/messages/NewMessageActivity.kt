/*
 * Composes the first message of a new thread. createIntent opens the screen with a subject already
 * filled in. The send button builds a POST to api/message_threads whose body() carries the subject
 * and body fields as JSON, and the activity finishes when the callback reports success.
 */
package com.garberen.android.ui.messages

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.garberen.android.api.ApiError
import com.garberen.android.api.CoordinatorCallback
import com.garberen.android.util.BaseActivity
import com.garberen.orionseattle.R
import org.json.JSONObject

/** Writes a message to the building; sending starts a thread. */
class NewMessageActivity : BaseActivity() {
    override val screenTitle = "New Message"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_message)
        val subject = findViewById<EditText>(R.id.newMessageSubjectEditText)
        val body = findViewById<EditText>(R.id.newMessageBodyEditText)
        // When the intent carries no subject extra, getStringExtra returns null and the field
        // starts empty.
        subject.setText(intent.getStringExtra(EXTRA_SUBJECT))

        findViewById<View>(R.id.newMessageSendButton).setOnClickListener { button ->
            object : ApiError("POST", "api/message_threads", object : CoordinatorCallback(button) {
                override fun success(jsonResult: JSONObject) = finish()
            }) {
                // body() reads the fields when it is called, so the request carries what they hold
                // at send time, not what they held when the listener was set.
                override fun body() = JSONObject().put("subject", subject.text.toString()).put("body", body.text.toString())
            }.send()
        }
    }

    companion object {
        private const val EXTRA_SUBJECT = "subject"

        /**
         * This is the only path that sets the subject extra, and the extra's key stays private to
         * this class.
         */
        fun createIntent(context: Context, subject: String): Intent =
            Intent(context, NewMessageActivity::class.java).putExtra(EXTRA_SUBJECT, subject)
    }
}
