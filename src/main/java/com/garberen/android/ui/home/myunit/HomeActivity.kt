package com.garberen.android.ui.home.myunit

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.garberen.android.Application
import com.garberen.android.ui.home.BaseHomeActivity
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
        val user = Application.getInstance().currentUser
        findViewById<TextView>(R.id.homeGreeting).text = getString(R.string.home_greeting, user.name)
    }
}
