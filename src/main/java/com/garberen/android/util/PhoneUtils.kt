/*
 * Helpers for telephony: whether the device reports the feature, an intent that opens the dialer
 * with the number filled in rather than calling, and a clipboard copy that uses the text as its
 * own label.
 */
package com.garberen.android.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

object PhoneUtils {
    fun hasTelephony(context: Context) =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)

    fun dialIntent(phone: String) = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))

    fun copyToClipboard(context: Context, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
    }
}
