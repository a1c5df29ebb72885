/*
 * Checks Notifications against Robolectric's alarm and notification shadows. Scheduling twice
 * under one id leaves a single alarm, and firing it posts the later content. Cancelling a
 * scheduled id removes its alarm.
 */
package com.zalbetia.notifications

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import kotlinx.datetime.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java)!!)

    @Test
    fun theAlarmPostsTheLatestNotificationScheduledUnderItsId() {
        val notifications = Notifications(app)
        notifications.createChannel("news", "News")
        // One minute ahead, so the alarm lies in the future and only fires when the test sends it
        // by hand.
        val at = Instant.fromEpochMilliseconds(System.currentTimeMillis() + 60_000)
        notifications.scheduleLocalNotification("news", 7, at) { it.setContentTitle("First").setSmallIcon(1) }
        notifications.scheduleLocalNotification("news", 7, at) { it.setContentTitle("Second").setSmallIcon(1) }
        // The second schedule under id 7 replaces the first instead of adding an alarm.
        assertEquals(1, alarms.scheduledAlarms.size)

        // nextScheduledAlarm also removes the alarm from the shadow's list, so the final check
        // sees only id 8's. Idling the main looper runs the work the sent intent queued.
        alarms.nextScheduledAlarm!!.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)!!).getNotification(7)
        assertEquals("Second", posted.extras.getString(Notification.EXTRA_TITLE))

        notifications.scheduleLocalNotification("news", 8, at) { it.setSmallIcon(1) }
        notifications.cancelLocalNotification(8)
        assertNull(alarms.peekNextScheduledAlarm())
    }
}
