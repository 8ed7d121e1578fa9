// Stand-in for KARTE's MessageHandler, which no registry serves: shows a push (its notification, or
// the "title" / "body" of its data) as a notification, and says whether it did.
package io.karte.android.tracker.firebase

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.google.firebase.messaging.RemoteMessage

object MessageHandler {
    private const val CHANNEL = "karte"

    @JvmStatic
    fun handleMessage(context: Context, message: RemoteMessage): Boolean {
        val title = message.notification?.title ?: message.data["title"]
        val body = message.notification?.body ?: message.data["body"]
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (title == null && body == null || !manager.areNotificationsEnabled()) return false
        val builder = if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT))
            Notification.Builder(context, CHANNEL)
        } else {
            @Suppress("DEPRECATION") Notification.Builder(context)
        }
        val notification = builder.setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title).setContentText(body).setAutoCancel(true).build()
        manager.notify(message.messageId.hashCode(), notification)
        return true
    }
}
