/*
 * Bridges JavaScript calls for local notifications to native code. createChannel turns a parameter
 * map into a notification channel, and schedule turns another map into a LocalNotification handed
 * to the manager. Both methods check their required keys first; a missing key logs, rejects the
 * promise with a coded error and returns before any native work is done. On success each resolves
 * with null. One Notifications instance, built from the application context, serves channel
 * creation directly and is also handed to LocalNotificationsManager, so both paths use the same
 * object.
 */
package com.nordebex.react

import android.graphics.Color
import androidx.core.app.NotificationManagerCompat
import app.bridge.getBooleanOrNull
import app.bridge.getDoubleOrNull
import app.bridge.getIntOrNull
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.zalbetia.notifications.Notifications
import com.nordebex.util.LocalNotificationsManager
import app.logging.AppLogger
import app.util.LocalNotification
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.datetime.Instant

class LocalNotificationsModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String = "LocalNotifications"

    private val notifications: Notifications =
        Notifications(reactApplicationContext.applicationContext)

    private val localNotifications: LocalNotificationsManager =
        LocalNotificationsManager(reactApplicationContext.applicationContext, notifications)

    @ReactMethod
    fun cancelAll() {
        // Delegates clearing entirely to the manager; no promise is involved, so JavaScript gets
        // no confirmation.
        localNotifications.clearAll()
    }

    @ReactMethod
    fun createChannel(params: ReadableMap, promise: Promise) {
        // getString yields null for a missing key. The return inside the inlined run block exits
        // createChannel itself, not just the block.
        val channelId = params.getString("channelId") ?: run {
            AppLogger.logDebug("Cannot create channel, channel id missing")
            promise.reject("notification/local-could-not-create-channel", "Missing channel id")
            return
        }
        val name = params.getString("name") ?: run {
            AppLogger.logDebug("Cannot create channel, channel name missing")
            promise.reject("notification/local-could-not-create-channel", "Missing channel name")
            return
        }
        // An absent importance key falls back to IMPORTANCE_DEFAULT.
        val importance = if (params.hasKey("importance")) params.getInt("importance") else NotificationManagerCompat.IMPORTANCE_DEFAULT
        // Color.parseColor accepts forms like "#FF0000" and throws IllegalArgumentException for
        // anything it cannot parse; such a colour rejects before anything is created.
        val lightColor = params.getString("lightColor")?.let { color ->
            runCatching { Color.parseColor(color) }.getOrElse {
                // let and getOrElse are inline, so this return leaves createChannel from inside
                // the lambda.
                promise.reject("notification/local-could-not-create-channel", "Invalid light color")
                return
            }
        }
        // The trailing lambda runs with a receiver exposing these setters. Each setter is called
        // only when its key is present, so absent keys leave that setting untouched.
        notifications.createChannel(channelId, name, importance) {
            if (params.hasKey("description")) setDescription(params.getString("description"))
            params.getString("group")?.let { setGroup(it) }
            lightColor?.let { setLightColor(it) }
            if (params.hasKey("lightsEnabled")) setLightsEnabled(params.getBoolean("lightsEnabled"))
            if (params.hasKey("showBadge")) setShowBadge(params.getBoolean("showBadge"))
            if (params.hasKey("vibrationEnabled")) setVibrationEnabled(params.getBoolean("vibrationEnabled"))
            params.getArray("vibrationPattern")?.let { array ->
                val pattern = LongArray(array.size()) { i -> array.getDouble(i).toLong() }
                setVibrationPattern(pattern)
            }
        }
        // Resolves as soon as createChannel returns; an exception thrown there escapes this method
        // instead.
        promise.resolve(null)
    }

    @ReactMethod
    fun schedule(params: ReadableMap, promise: Promise) {
        // Checks run in a fixed order: notification id, then channel id, then fire date. The first
        // one missing decides the error code and message.
        val notificationId = params.getString("notificationId") ?: run {
            AppLogger.logDebug("Cannot schedule notification, notification id missing")
            promise.reject("notification/local-no-notification-id", "Notification id not provided")
            return
        }
        val channelId = params.getString("channelId") ?: run {
            AppLogger.logDebug("Cannot schedule notification, channel id missing")
            promise.reject("notification/local-could-not-schedule", "Missing channel information")
            return
        }
        // fireDate is read as epoch milliseconds and truncated toward zero by toLong; for example
        // 1500.7 gives an Instant 1.5 seconds after the epoch.
        val fireDate = params.getDoubleOrNull("fireDate")?.let { millis ->
            Instant.fromEpochMilliseconds(millis.toLong())
        } ?: run {
            AppLogger.logDebug("Cannot schedule notification, fire date offset missing")
            promise.reject("notification/local-could-not-schedule", "Missing fire date offset")
            return
        }
        // Only these four exact strings give an interval, with "week" expressed as 7 days. A
        // missing key, or any other string including a different casing such as "Day", passes null
        // as repeatInterval.
        val repeatInterval = when (params.getString("repeatInterval")) {
            "minute" -> 1.toDuration(DurationUnit.MINUTES)
            "hour" -> 1.toDuration(DurationUnit.HOURS)
            "day" -> 1.toDuration(DurationUnit.DAYS)
            "week" -> 7.toDuration(DurationUnit.DAYS)
            else -> null
        }
        // The string id is reduced to its hashCode to fit the Int field. The same string always
        // gives the same Int, but distinct strings can share a hash. Optional fields pass through
        // as null when their key is absent, and the JavaScript "message" key feeds body.
        localNotifications.schedule(
            LocalNotification(
                channelId = channelId,
                notificationId = notificationId.hashCode(),
                fireDate = fireDate,
                repeatInterval = repeatInterval,
                title = params.getString("title"),
                body = params.getString("message"),
                icon = params.getString("icon"),
                priority = params.getIntOrNull("priority"),
                autoCancel = params.getBooleanOrNull("autoCancel")
            )
        )
        // Resolves as soon as the manager's schedule call returns.
        promise.resolve(null)
    }
}
