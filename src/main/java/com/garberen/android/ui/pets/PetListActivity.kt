/*
 * A screen titled Pets; BaseActivity supplies its action bar title and screen tracking.
 */
package com.garberen.android.ui.pets

import android.content.Context
import android.content.Intent
import com.garberen.android.util.BaseActivity

class PetListActivity : BaseActivity() {

    override val screenTitle: String = "Pets"

    companion object {
        fun createIntent(context: Context) = Intent(context, PetListActivity::class.java)
    }
}
