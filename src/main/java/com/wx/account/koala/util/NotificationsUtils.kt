package com.wx.account.koala.util

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat

/**
 * Whether the user lets the app post notifications.
 */
object NotificationsUtils {

    @JvmStatic
    fun areNotificationsEnabled(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    /** A channel not created yet counts as on: it is created on with the first notification. */
    @JvmStatic
    fun checkNotificationsChannelEnabled(context: Context, channelId: String): Boolean {
        // Before Android 8 there are no channels, so only the app-wide switch applies.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true
        }
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = manager.getNotificationChannel(channelId) ?: return true
        // IMPORTANCE_NONE is the state of a channel the user has switched off.
        return channel.importance != NotificationManager.IMPORTANCE_NONE
    }
}
