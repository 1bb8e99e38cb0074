package com.garberen.android.util

import android.widget.ImageView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

/** Loads images from URLs into views with Picasso; an empty URL clears the view. */
object ImageLoader {
    interface Listener {
        fun onLoaded()
        fun onFailed()
    }

    private val picasso: Picasso by lazy { Picasso.Builder(com.garberen.android.Application.getInstance()).build() }

    fun load(view: ImageView, url: String?) {
        // An empty URL also cancels a load still running for the view, e.g. a recycled row's.
        if (url.isNullOrEmpty()) {
            picasso.cancelRequest(view)
            view.setImageDrawable(null)
        } else picasso.load(url).into(view)
    }

    fun load(view: ImageView, url: String?, listener: Listener) {
        if (url.isNullOrEmpty()) {
            view.setImageDrawable(null)
            listener.onFailed()
            return
        }
        picasso.load(url).into(view, object : Callback {
            override fun onSuccess() = listener.onLoaded()
            override fun onError(e: Exception) = listener.onFailed()
        })
    }
}
