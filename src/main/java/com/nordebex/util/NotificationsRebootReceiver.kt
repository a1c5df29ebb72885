/*
 * On any received broadcast, starts the logger with the context and reschedules every stored
 * repeating notification through LocalNotificationsManager.restoreAll.
 */
package com.nordebex.util

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.logging.AppLogger

class NotificationsRebootReceiver : BroadcastReceiver() {
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    override fun onReceive(context: Context, intent: Intent) {
        AppLogger.push(context)
        LocalNotificationsManager(context).restoreAll()
    }
}
