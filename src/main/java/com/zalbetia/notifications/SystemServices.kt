/*
 * Looks up the notification manager, through its compat wrapper, and the alarm manager for this
 * package's notification code.
 */
package com.zalbetia.notifications

import android.app.AlarmManager
import android.content.Context
import androidx.core.app.NotificationManagerCompat

internal fun getNotificationManager(context: Context): NotificationManagerCompat = NotificationManagerCompat.from(context)

internal fun getAlarmManager(context: Context): AlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
