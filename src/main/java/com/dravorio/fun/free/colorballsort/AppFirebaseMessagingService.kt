/*
 * Builds and posts a notification for each message the base service hands to generateNotification,
 * on a single channel with id "push" named after the app.
 */
package com.dravorio.`fun`.free.colorballsort

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import com.fenlazo.firebase.service.BDFirebaseMessagingService

/**
 * The app's push service (declared in the manifest): posts each data message as a notification.
 */
class AppFirebaseMessagingService : BDFirebaseMessagingService() {

    override fun generateNotification(
        id: String,
        bigImageUrl: String?,
        title: String,
        content: String,
        largeIcon: String?,
        bigText: String?
    ) {
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // NotificationManager accepts re-creating a channel with the same id, so doing this on
        // every message is allowed.
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
        )
        // The expanded text falls back to content when bigText is null or blank.
        val notification = Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.mipmap.app_icon)
            .setContentTitle(title)
            .setContentText(content)
            .setStyle(Notification.BigTextStyle().bigText(if (bigText.isNullOrBlank()) content else bigText))
            .setAutoCancel(true)
            .build()
        // The notification id comes from the message id's hash, so a repeated message id replaces
        // the earlier notification instead of adding a second one.
        manager.notify(id.hashCode(), notification)
    }

    companion object {
        const val CHANNEL_ID = "push"
    }
}
