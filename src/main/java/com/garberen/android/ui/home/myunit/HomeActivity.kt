package com.garberen.android.ui.home.myunit

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.garberen.android.Application
import com.garberen.android.ui.events.EventsActivity
import com.garberen.android.ui.home.BaseHomeActivity
import com.garberen.android.ui.home.deals.DealsActivity
import com.garberen.android.ui.home.iwantto.IWantToActivity
import com.garberen.android.ui.home.messages.MessagesActivity
import com.garberen.android.ui.home.settings.SettingsActivity
import com.garberen.android.ui.leaserenewal.LeaseRenewalChooseTermActivity
import com.garberen.android.util.ViewUtils
import com.garberen.orionseattle.R

/** The start: signs in when no account is stored, then greets the user and lists the app's screens. */
class HomeActivity : BaseHomeActivity() {

    companion object {
        fun newIntent(context: Context): Intent = Intent(context, HomeActivity::class.java)
    }

    override val screenTitle: String = "Home"

    override val container: ViewGroup
        get() = findViewById<LinearLayout>(R.id.homeContainer)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        val app = Application.getInstance()
        if (app.isSignedIn) showHome() else app.signIn { showHome() }
    }

    private fun showHome() {
        val app = Application.getInstance()
        val user = app.currentUser
        findViewById<TextView>(R.id.homeGreeting).text = getString(R.string.home_greeting, user.name)
        ViewUtils.setVisible(findViewById(R.id.homeEntries), true)
        ViewUtils.setVisible(findViewById(R.id.homeLeaseRenewal), user.leaseRenewal != null || user.hasFeature("lease_renewal"))
        open(R.id.homeIWantTo) { IWantToActivity.createIntent(this) }
        open(R.id.homeDeals) { DealsActivity.createIntent(this) }
        open(R.id.homeMessages) { MessagesActivity.createIntent(this) }
        open(R.id.homeEvents) { EventsActivity.createIntent(this, app.currentBuilding.eventCalendarId) }
        open(R.id.homeLeaseRenewal) { LeaseRenewalChooseTermActivity.createIntent(this) }
        open(R.id.homeSettings) { SettingsActivity.createIntent(this) }
    }

    private fun open(buttonId: Int, intent: () -> Intent) {
        findViewById<Button>(buttonId).setOnClickListener { startActivity(intent()) }
    }
}
