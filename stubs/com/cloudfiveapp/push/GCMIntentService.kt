// Stand-in for the push library's GCMIntentService (no registry serves it): only the member the
// app calls. A screen opened from a push clears the notifications the app is showing.
package com.cloudfiveapp.push

import android.app.NotificationManager
import android.content.Context

object GCMIntentService {
    fun clearNotifications(context: Context) {
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
    }
}
