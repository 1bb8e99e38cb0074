/*
 * A BaseActivity screen titled New Authorized Entrant; createIntent gives the explicit intent that
 * starts it.
 */
package com.garberen.android.ui.authorizedentrants

import android.content.Context
import android.content.Intent
import com.garberen.android.util.BaseActivity

class NewAuthorizedEntrantActivity : BaseActivity() {

    override val screenTitle: String = "New Authorized Entrant"

    companion object {
        fun createIntent(context: Context) = Intent(context, NewAuthorizedEntrantActivity::class.java)
    }
}
