package com.garberen.android.ui.home

import android.os.Bundle
import android.view.ViewGroup
import com.garberen.android.util.BaseActivity
import com.google.android.material.snackbar.Snackbar

/** A home screen: shows the message that its intent carries under "md.extras.snackbar_message". */
abstract class BaseHomeActivity : BaseActivity() {
    abstract val container: ViewGroup

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        intent?.getStringExtra("md.extras.snackbar_message")?.let {
            Snackbar.make(container, it, Snackbar.LENGTH_LONG).show()
        }
    }
}
