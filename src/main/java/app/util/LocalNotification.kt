/*
 * Holds one scheduled notification and converts it to and from JSON, storing the instant and
 * interval as milliseconds. fromJson rejects objects that lack a required key and maps empty or
 * absent text fields to null. It goes through the internal constructor, so a missing priority or
 * autoCancel becomes 0 or true.
 */
package app.util

import app.auth.JsonSerializable
import app.bridge.jsonOf
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.datetime.Instant
import org.json.JSONObject

data class LocalNotification private constructor(
    val channelId: String,
    val notificationId: Int,
    val fireDate: Instant,
    val repeatInterval: Duration?,
    val title: String?,
    val body: String?,
    val icon: String?,
    val priority: Int,
    val autoCancel: Boolean,
) : JsonSerializable<JSONObject> {
    // Missing priority and autoCancel fall back to 0 and true.
    internal constructor(
        channelId: String,
        notificationId: Int,
        fireDate: Instant,
        repeatInterval: Duration?,
        title: String?,
        body: String?,
        icon: String?,
        priority: Int?,
        autoCancel: Boolean?,
    ) : this(channelId, notificationId, fireDate, repeatInterval, title, body, icon, priority ?: 0, autoCancel ?: true)

    /**
     * inWholeMilliseconds drops sub-millisecond parts, so an interval of 1500 microseconds is
     * stored as 1 and reads back as 1 ms.
     */
    override fun toJson(): JSONObject = jsonOf(
        "channelId" to channelId,
        "notificationId" to notificationId,
        "fireDate" to fireDate.toEpochMilliseconds(),
        "repeatInterval" to repeatInterval?.inWholeMilliseconds,
        "title" to title,
        "body" to body,
        "icon" to icon,
        "priority" to priority,
        "autoCancel" to autoCancel,
    )

    companion object {
        // Only these keys must be present; every other field may be missing.
        private val REQUIRED_KEYS = arrayOf("channelId", "notificationId", "fireDate")

        fun fromJson(persisted: JSONObject): LocalNotification? {
            // A missing required key gives null instead of an exception, but a present value that
            // cannot be read as the needed type still makes the get calls throw JSONException.
            if (REQUIRED_KEYS.any { !persisted.has(it) }) return null
            return LocalNotification(
                channelId = persisted.getString("channelId"),
                notificationId = persisted.getInt("notificationId"),
                fireDate = Instant.fromEpochMilliseconds(persisted.getLong("fireDate")),
                repeatInterval = if (persisted.has("repeatInterval")) persisted.getLong("repeatInterval").milliseconds else null,
                title = persisted.optString("title").takeIf { it.isNotEmpty() },
                body = persisted.optString("body").takeIf { it.isNotEmpty() },
                icon = persisted.optString("icon").takeIf { it.isNotEmpty() },
                priority = if (persisted.has("priority")) persisted.getInt("priority") else null,
                autoCancel = if (persisted.has("autoCancel")) persisted.getBoolean("autoCancel") else null,
            )
        }
    }
}
