package com.zalbetia.notifications

import android.app.AlarmManager
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import kotlin.time.Duration
import kotlinx.coroutines.flow.Flow
import kotlinx.datetime.Instant
import me.leolin.shortcutbadger.ShortcutBadger
import timber.log.Timber

class Notifications(private val context: Context) {

  private val notificationManager: NotificationManagerCompat = getNotificationManager(context)
  /**
   * Each Notifications instance gets its own provider, because get() builds a new one on every
   * call.
   */
  private val remoteNotifications = RemoteNotificationsProvider.get(context)
  private var sharedPreferences: SharedPreferences =
    context.getSharedPreferences("com.zalbetia.notifications", Context.MODE_PRIVATE)

  /**
   * Retrieves an observable stream for cloud registration tokens.
   */
  val observableCloudToken: Flow<CloudToken>
    get() = remoteNotifications.observableToken


  private companion object {

    /**
     * The default channel ID used by [createChannel].
     */
    const val DEFAULT_CHANNEL_ID = "zalbetia-channel"

    /**
     * The default channel name used by [createChannel].
     */
    const val DEFAULT_CHANNEL_NAME = "Zalbetia Mobile"
  }

  /**
   * Cancels a scheduled local notification.
   *
   * Receives the [notificationId] used when calling [scheduleLocalNotification].
   *
   * A notification can only be canceled before it is triggered.
   */
  fun cancelLocalNotification(notificationId: Int) {
    try {
      val intent = broadcastIntentFor(notificationId)
      getAlarmManager(context).cancel(intent)

      Timber.d("Local notification %s cancelled", notificationId)
    } catch (e: Exception) {
      Timber.e(e, "Could not cancel notification %s", notificationId)
      // Any failure is rethrown as NotificationsException, so callers handle one unchecked type
      // with the original as its cause.
      throw NotificationsException("Could not cancel notification", e)
    }
  }

  /**
   * Creates a notification channel.
   *
   * Apps targeting API level 26 and higher must use notification channels for their notifications.
   *
   * @param id the id of the channel
   * @param name the user visible name of the channel
   * @param importance the channel importance (one of [NotificationManagerCompat] static constants)
   */
  fun createChannel(
    id: String = DEFAULT_CHANNEL_ID,
    name: String = DEFAULT_CHANNEL_NAME,
    importance: Int = NotificationManagerCompat.IMPORTANCE_DEFAULT,
    builder: NotificationChannelCompat.Builder.() -> Unit = {}
  ) {
    Timber.d("Creating channel %s", id)

    val channelBuilder = NotificationChannelCompat.Builder(id, importance)
      .setName(name)

    // The caller's builder runs after setName, so it can override the name.
    builder(channelBuilder)

    val channel = channelBuilder.build()

    notificationManager.createNotificationChannel(channel)
  }

  /**
   * Deletes a channel.
   */
  fun deleteChannel(channelId: String) {
    Timber.d("Removing channel %s", channelId)

    notificationManager.deleteNotificationChannel(channelId)
  }

  /**
   * The current status of the notification permission.
   *
   * The value will depend on two factors: the OS notification permission and the in-app settings
   * affecting notifications.
   */
  enum class PermissionStatus {
    Unauthorized, // Permission not granted to show notifications
    Enabled, // Permission granted and activated in-app
    Disabled, // Permission granted but deactivated in-app
  }

  /**
   * Returns the status of the notifications permission.
   *
   * @see PermissionStatus
   */
  fun getPermission(): PermissionStatus {
    return if (!notificationManager.areNotificationsEnabled()) {
      PermissionStatus.Unauthorized
    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && !getNotificationsEnabledInApp()) {
      PermissionStatus.Disabled
    } else {
      PermissionStatus.Enabled
    }
  }

  /**
   * Initializes the remote notifications provider if needed.
   */
  fun initIfNeeded() = remoteNotifications.initIfNeeded(context)

  /**
   * Enables the in-app setting for notifications.
   *
   * Below Android API Level 33 (13.0) the in-app setting is turned on; on newer versions nothing is
   * changed. Returns the resulting permission status.
   *
   * @see PermissionStatus
   */
  fun requestPermission(): PermissionStatus {
    // Only the in-app flag is written here. The OS runtime permission is not requested, so an
    // Unauthorized result is passed through unchanged.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
      setNotificationsEnabledInApp(true)
    }

    return getPermission()
  }

  /**
   * Schedules a local notification.
   *
   * @param channelId the channel ID to use, only on API Level >= 26
   * @param notificationId the notification id
   * @param fireDate the date to fire the notification
   * @param repeatInterval if notification should repeat, a repeat interval
   */
  fun scheduleLocalNotification(
    channelId: String = Notifications.DEFAULT_CHANNEL_ID,
    notificationId: Int,
    fireDate: Instant,
    repeatInterval: Duration? = null,
    builder: (NotificationCompat.Builder) -> Unit
  ) {
    try {
      val notificationBuilder = NotificationCompat.Builder(context, channelId)

      // Build local notification
      builder(notificationBuilder)

      val notification: Notification = notificationBuilder.build()

      // Send as receiver to allow passing Notification object
      val intent: PendingIntent = broadcastIntentFor(notificationId, notification)

      val alarmManager = getAlarmManager(context)

      if (repeatInterval != null) {
        Timber.d(
          "Local notification will be scheduled approx at %s repeating every %s",
          fireDate, repeatInterval
        )

        // Repeats are inexact and may be batched by the system. RTC_WAKEUP uses wall-clock time
        // and wakes the device, and the interval is truncated to whole milliseconds, for example
        // 90 seconds gives 90000.
        alarmManager.setInexactRepeating(
          AlarmManager.RTC_WAKEUP,
          fireDate.toEpochMilliseconds(),
          repeatInterval.inWholeMilliseconds, intent
        )
      } else {
        Timber.d(
          "Local notification will be scheduled approx at %s", fireDate
        )

        // A one-shot alarm set this way may also be delayed, which is why the log says approx.
        alarmManager.set(AlarmManager.RTC_WAKEUP, fireDate.toEpochMilliseconds(), intent)
      }
    } catch (e: Exception) {
      Timber.e(e, "Could not schedule notification")
      throw NotificationsException("Could not schedule notification", e)
    }
  }

  /**
   * Sets or removes the badge count for app launcher.
   *
   * @param count the count to set or 0 to remove.
   */
  fun setBadge(count: Int) {
    // Only zero removes the badge. Every other value, including negatives, goes to applyCount.
    if (count == 0) {
      Timber.d("Remove badge count")
      ShortcutBadger.removeCount(context)
    } else {
      Timber.d("Apply badge count: %d", count)
      ShortcutBadger.applyCount(context, count)
    }
  }

  private fun getNotificationsEnabledInApp(): Boolean {
    return sharedPreferences.getBoolean("notificationsEnabledInApp", false)
  }

  private fun setNotificationsEnabledInApp(enabled: Boolean) {
    val editor = sharedPreferences.edit()
    editor.putBoolean("notificationsEnabledInApp", enabled)
    // apply() updates the in-memory value at once, so a following getPermission sees it while the
    // disk write finishes in the background.
    editor.apply()
  }

  private fun broadcastIntentFor(
    notificationId: Int,
    notification: Notification? = null
  ): PendingIntent {
    val intent = Intent(context, LocalNotificationsReceiver::class.java).apply {
      action = "com.zalbetia.notification.local"
      putExtra("notificationId", notificationId)

      if (notification != null) {
        // Notification is Parcelable, so it can travel in the broadcast for the receiver to post.
        // Cancel omits it.
        putExtra("notification", notification)
      }
    }

    // The request code is just notificationId, since Int.hashCode() returns the value itself.
    // PendingIntent matching ignores extras, so the cancel intent built without a notification
    // still finds the scheduled one, and FLAG_UPDATE_CURRENT gives a rescheduled id its new
    // notification.
    return PendingIntent.getBroadcast(context, notificationId.hashCode(), intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
  }

  /**
   * Shows a notification immediately.
   *
   * The [notificationId] can be used to update the same notification.
   */
  internal fun showRemoteNotification(
    notificationId: Int,
    channelId: String = DEFAULT_CHANNEL_ID,
    builder: (NotificationCompat.Builder) -> Unit
  ) {
    val notificationBuilder = NotificationCompat.Builder(context, channelId)

    builder(notificationBuilder)

    val notification = notificationBuilder.build()

    // Posting with an id already shown replaces that notification.
    notificationManager.notify(notificationId, notification)
  }
}
