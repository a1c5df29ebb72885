/*
 * Exercises LocalNotificationsModule against Robolectric's alarm and notification shadows. It
 * covers creating a channel, scheduling one-off and daily notifications as alarms, and firing an
 * alarm into a posted notification. It also covers re-creating alarms after a boot broadcast,
 * cancelling everything and rejecting incomplete requests with error codes. Schedules are also
 * kept in the scheduledLocalNotifications preferences, which cancelAll empties, and the boot
 * broadcast restores alarms with no new schedule call.
 */
package com.nordebex.react

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import app.logging.AppLogger
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import host.TestPromise
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocalNotificationsModuleTest {
    private val app = RuntimeEnvironment.getApplication().also { AppLogger.push(it) }
    private val module = LocalNotificationsModule(ReactApplicationContext(app))
    private val alarmManager = app.getSystemService(AlarmManager::class.java)!!
    private val alarms = shadowOf(alarmManager)
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

    /**
     * Runs one module call with a fresh TestPromise and returns that promise, so the test can read
     * the resolved value or the error.
     */
    private fun call(block: (TestPromise) -> Unit) = TestPromise().also(block)

    @Test
    fun scheduledNotificationsFireAreCancelledAndSurviveAReboot() {
        // The importance arrives as a plain number and is stored unchanged on the created
        // NotificationChannel.
        call { module.createChannel(JavaOnlyMap.of("channelId", "news", "name", "News", "importance", 4, "description", "Daily news"), it.promise) }
        val channel = app.getSystemService(NotificationManager::class.java)!!.getNotificationChannel("news")
        assertEquals("News" to 4, channel.name to channel.importance)
        assertEquals("Daily news", channel.description)

        val inAMinute = System.currentTimeMillis() + 60_000
        // fireDate is epoch milliseconds passed as a double, the way React Native sends numbers,
        // and it becomes the alarm's trigger time exactly.
        call { module.schedule(JavaOnlyMap.of("notificationId", "once", "channelId", "news", "fireDate", inAMinute.toDouble(), "title", "Hello", "message", "Body"), it.promise) }
        // nextScheduledAlarm also removes this alarm from the shadow's list, so later peeks see
        // the daily alarms.
        val once = alarms.nextScheduledAlarm!!
        assertEquals(inAMinute, once.triggerAtTime)
        // Sending the alarm's PendingIntent and then idling the main looper runs the receiver that
        // posts the notification.
        once.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        // The posted notification's id is the notificationId string's hashCode, so the same string
        // always maps to the same id.
        val posted = notifications.getNotification("once".hashCode())
        assertEquals("Hello", posted.extras.getString(Notification.EXTRA_TITLE))

        val anHourAgo = System.currentTimeMillis() - 3_600_000
        // This daily notification starts an hour in the past; the boot restore below shows its
        // next slot moved one day on instead of firing late.
        call { module.schedule(JavaOnlyMap.of("notificationId", "daily", "channelId", "news", "fireDate", anHourAgo.toDouble(), "repeatInterval", "day"), it.promise) }
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm()!!.interval)
        // Yesterday's slot an hour from now: today's is still to come.
        val inAnHourYesterday = System.currentTimeMillis() + 3_600_000 - AlarmManager.INTERVAL_DAY
        call { module.schedule(JavaOnlyMap.of("notificationId", "evening", "channelId", "news", "fireDate", inAnHourYesterday.toDouble(), "repeatInterval", "day"), it.promise) }

        // Cancels every alarm through the real AlarmManager, so only the boot restore can bring
        // them back; toList copies first because cancelling changes the shadow's list.
        alarms.scheduledAlarms.toList().forEach { alarmManager.cancel(it.operation!!) }
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        val restored = alarms.scheduledAlarms.map { it.triggerAtTime }.sorted()
        // Restored alarms keep the daily repeat interval.
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm()!!.interval)
        // Worked example: the past daily slot becomes now minus one hour plus a day, about 23
        // hours ahead. The evening slot becomes yesterday's time plus a day, one hour ahead, so it
        // sorts first. The one-off notification has already fired and is not restored.
        assertEquals("today's slot, then the next day's", listOf(inAnHourYesterday + AlarmManager.INTERVAL_DAY, anHourAgo + AlarmManager.INTERVAL_DAY),
            restored)

        // cancelAll removes the alarms and also empties the stored schedules.
        module.cancelAll()
        assertEquals(0, alarms.scheduledAlarms.size)
        assertTrue(app.getSharedPreferences("scheduledLocalNotifications", 0).all.isEmpty())
    }

    @Test
    fun incompleteRequestsAreRejected() {
        // A schedule without fireDate rejects the promise with the could-not-schedule code.
        val noDate = call { module.schedule(JavaOnlyMap.of("notificationId", "x", "channelId", "news"), it.promise) }
        assertEquals("notification/local-could-not-schedule", (noDate.error as ReadableMap).getString("code"))
        // A channel needs a name, and a lightColor that cannot be parsed as a color also rejects
        // the call.
        val noName = call { module.createChannel(JavaOnlyMap.of("channelId", "news"), it.promise) }
        assertEquals("notification/local-could-not-create-channel", (noName.error as ReadableMap).getString("code"))
        val badColor = call { module.createChannel(JavaOnlyMap.of("channelId", "news", "name", "News", "lightColor", "reddish"), it.promise) }
        assertEquals("notification/local-could-not-create-channel", (badColor.error as ReadableMap).getString("code"))
        // None of the rejected calls leaves an alarm behind.
        assertEquals(0, alarms.scheduledAlarms.size)
    }
}
