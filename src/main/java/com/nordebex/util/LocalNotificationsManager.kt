/*
 * Schedules local notifications through Notifications and keeps each repeating one as JSON in a
 * private preferences file under "notif-<id>". restoreAll parses every stored entry, moves past
 * fire dates forward via nextOccurrence and schedules them again, which also rewrites their stored
 * JSON; unreadable entries are deleted. cancel and clearAll remove notifications from both the
 * scheduler and the store.
 */
package com.nordebex.util

import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.content.edit
import com.zalbetia.mobile.vf.R
import com.zalbetia.notifications.Notifications
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atTime
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime
import org.json.JSONObject
import app.util.LocalNotification
import util.drawableResourceId
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class LocalNotificationsManager(context: Context, private val notifications: Notifications = Notifications(context)) {
    private val appContext = context
    private val storage = context.getSharedPreferences("scheduledLocalNotifications", Context.MODE_PRIVATE)

    /**
     * Only repeating notifications in the past are moved; a past one-shot notification is returned
     * unchanged.
     */
    private fun rescheduleIfPast(notification: LocalNotification): LocalNotification = when {
        notification.fireDate < Clock.System.now() && notification.repeatInterval != null ->
            notification.copy(fireDate = nextOccurrence(notification.fireDate, notification.repeatInterval))
        else -> notification
    }

    // Moves a past fire date to today, keeping the hour/minute when the interval is long enough.
    private fun nextOccurrence(fireDate: Instant, interval: Duration): Instant {
        val timeZone = TimeZone.currentSystemDefault()
        val fireDateTime = fireDate.toLocalDateTime(timeZone)

        // The stored hour is kept only for intervals of a day or more, and the stored minute only
        // for an hour or more; otherwise the current values are used. Seconds and nanoseconds
        // always come from the stored date.
        val now = Clock.System.now().toLocalDateTime(timeZone).let {
            it.date.atTime(
                fireDateTime.hour.takeIf { interval >= 1.toDuration(DurationUnit.DAYS) } ?: it.hour,
                fireDateTime.minute.takeIf { interval >= 1.toDuration(DurationUnit.HOURS) } ?: it.minute,
                fireDateTime.second,
                fireDateTime.nanosecond,
            )
        }

        // Example: stored 08:15, hourly, now 14:50 gives today 14:15 plus 1h = 15:15; daily,
        // stored 08:30 gives tomorrow 08:30, stored 20:00 today 20:00 (still to come).
        return now.toInstant(timeZone).let { if (it > Clock.System.now()) it else it.plus(interval) }
    }

    fun cancel(id: Int) {
        notifications.cancelLocalNotification(id)
        // Removing an id that was never stored, such as a one-shot notification's, leaves the
        // preferences unchanged.
        storage.edit {
            remove("notif-$id")
        }
    }

    fun clearAll() {
        // Entries that are not strings or not valid notification JSON are not cancelled here, but
        // the clear below still wipes them.
        storage.all.values.asSequence().filterIsInstance<String>()
            .map { runCatching { JSONObject(it) } }
            .mapNotNull { it.getOrNull() }
            .mapNotNull(LocalNotification.Companion::fromJson)
            .forEach {
                cancel(it.notificationId)
            }
        storage.edit {
            clear()
        }
    }

    fun restoreAll() {
        // Failed keys are collected and removed in one edit after the loop instead of while
        // iterating the preferences map.
        val invalid = linkedMapOf<String, Any?>()

        storage.all.forEach { (key, value) ->
            (
                (value as? String)
                    ?.let { runCatching { JSONObject(it) } }
                    ?.getOrNull()
                    ?.let(LocalNotification.Companion::fromJson)
                )
                ?.let(::rescheduleIfPast)
                ?.also(::schedule)
                ?: run {
                    invalid[key] = value
                }
        }

        if (invalid.isNotEmpty()) {
            storage.edit {
                invalid.keys.forEach {
                    remove(it)
                }
            }
        }
    }

    fun schedule(notification: LocalNotification) {
        // An icon name that resolves to no drawable (ID 0), or a missing icon, falls back to
        // ic_notification.
        val configurer: (NotificationCompat.Builder) -> Unit = { builder ->
            builder.setContentTitle(notification.title)
            builder.setContentText(notification.body)
            builder.setSmallIcon(
                notification.icon
                    ?.let { drawableResourceId(appContext, it) }
                    ?.takeIf { it != 0 }
                    ?: R.drawable.ic_notification
            )
            builder.priority = notification.priority
            builder.setAutoCancel(notification.autoCancel)
        }

        notifications.scheduleLocalNotification(
            notification.channelId,
            notification.notificationId,
            notification.fireDate,
            notification.repeatInterval,
            configurer
        )

        // One-shot notifications are not stored, so restoreAll never brings them back.
        if (notification.repeatInterval != null) {
            storage.edit {
                putString("notif-${notification.notificationId}", notification.toJson().toString())
            }
        }
    }
}
