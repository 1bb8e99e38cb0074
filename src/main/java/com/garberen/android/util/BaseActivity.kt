package com.garberen.android.util

import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.garberen.android.Application

/** Screens' base: the title shown in the action bar, and the screen tracked on each resume. */
abstract class BaseActivity : AppCompatActivity() {
    open val screenTitle: String = ""
    open val isCollapsible: Boolean = true

    /** With custom back, the action bar's up button acts as Back. */
    open fun isCustomBackEnabled(): Boolean = true

    override fun onPostCreate(savedInstanceState: android.os.Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (screenTitle.isNotEmpty()) title = screenTitle
    }

    override fun onResume() {
        super.onResume()
        Application.trackScreen(screenTitle.ifEmpty { javaClass.simpleName })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home && isCustomBackEnabled()) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
