package com.garberen.android.ui.home.bulletin

import android.content.Context
import android.content.Intent
import com.garberen.android.util.BaseActivity

class CreateCommunityPostActivity : BaseActivity() {

    override val screenTitle: String = "New Community Post"

    companion object {
        fun createIntent(context: Context) = Intent(context, CreateCommunityPostActivity::class.java)
    }
}
