package com.zalbetia.notifications

import android.app.Notification
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Posts the notification that a scheduled local-notification alarm carries, under its id.
 */
class LocalNotificationsReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    if (intent.action != "com.zalbetia.notification.local") return
    val notification = intent.getParcelableExtra<Notification>("notification") ?: return
    getNotificationManager(context).notify(intent.getIntExtra("notificationId", 0), notification)
  }
}
