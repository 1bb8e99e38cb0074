package com.garberen.android.api

import com.garberen.android.Application

object WebViewSettings {
    /** The headers a WebView sends to the portal: the signed-in session's token. */
    fun defaults(): Map<String, String> =
        Application.getInstance().sessionToken?.let { mapOf("Authorization" to "Token $it") } ?: emptyMap()
}
