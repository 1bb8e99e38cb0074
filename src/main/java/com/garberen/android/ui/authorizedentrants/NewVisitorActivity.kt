/*
 * A BaseActivity screen titled New Visitor; createIntent gives the explicit intent that starts it.
 */
package com.garberen.android.ui.authorizedentrants

import android.content.Context
import android.content.Intent
import com.garberen.android.util.BaseActivity

class NewVisitorActivity : BaseActivity() {

    override val screenTitle: String = "New Visitor"

    companion object {
        fun createIntent(context: Context) = Intent(context, NewVisitorActivity::class.java)
    }
}
