/*
 * Turns a launch Intent from a notification into LaunchOptions, or null when no destination can be
 * built. Both entry points only gather url and notificationType, from a JSON string extra or
 * straight from the extras of an FCM message, and hand them to resolveDestination. Four publishing
 * and export types keep the url unchanged with a fixed kind, while every other type goes through
 * buildDeepLink, which rewrites the query and may add a tab.
 */
package app.util

import android.content.Intent
import android.net.Uri
import app.bridge.jsonStringDelegate
import app.bridge.stringExtraDelegate
import app.login2.LaunchKind
import app.login2.LaunchOptions
import org.json.JSONObject

private const val FLATTEN_INTENT_KEY = "extra"
private const val FCM_MESSAGE_ID_KEY = "google.message_id"

internal fun Intent.parseExtraIntent(): LaunchOptions? {
  val extraAsJson = getStringExtra(FLATTEN_INTENT_KEY)
  // A missing extra returns null, but malformed JSON makes the JSONObject constructor throw a
  // JSONException.
  val jsonObject = extraAsJson?.let { JSONObject(extraAsJson) } ?: return null
  val notificationType by jsonStringDelegate(jsonObject)
  val url by jsonStringDelegate(jsonObject)
  return resolveDestination(
      url = url,
      notificationType = notificationType
  )
}

internal fun Intent.parseGoogleMessageIntent(): LaunchOptions? {
  // Returns null unless the FCM message id extra is present.
  hasExtra(FCM_MESSAGE_ID_KEY).takeIf { it } ?: return null
  val url by stringExtraDelegate(this)
  val notificationType by stringExtraDelegate(this)
  return resolveDestination(
      url = url,
      notificationType = notificationType
  )
}

private fun resolveDestination(url: String?, notificationType: String?): LaunchOptions? = when (notificationType) {
  "TOPIC_PUBLISHING_COMPLETED",
  "TOPIC_PUBLISHING_FAILED",
  "EXPORT_READY_FOR_DOWNLOAD",
  "EXPORT_FAILURE" -> {
    // For these four types, a missing url means there is no destination.
    val notificationReference = url ?: return null
    LaunchOptions(
        url = notificationReference,
        kind = LaunchKind.Notification(type = "NOTIFICATIONS")
    )
  }
  else -> buildDeepLink(url, notificationType)
}

private fun buildDeepLink(url: String?, notificationType: String?): LaunchOptions? {
  val uri = url?.let { Uri.parse(it) }
  val launchableUrl = uri
      ?.let { existingUri ->
        val builder = existingUri.buildUpon().clearQuery()
        // Rebuilds the query one value at a time, so repeated keys survive. For example,
        // ?fi.targetModuleId=7&a=1&a=2 becomes ?v.targetModuleId=7&a=1&a=2.
        existingUri.queryParameterNames
            .asSequence()
            .map { key: String -> key to existingUri.getQueryParameters(key) }
            .map { (key, values) ->
              val newKey = when (key) {
                "fi.targetModuleId" -> "v.targetModuleId"
                else -> key
              }
              newKey to values
            }
            .flatMap { (key, values) ->
              values.map { singleValue ->
                key to singleValue
              }
            }
            .forEach { queryValues ->
              builder.appendQueryParameter(queryValues.first, queryValues.second)
            }
        // A mention type such as SOCIALIZATION_COMMENT appends v.tab=comments after the copied
        // parameters. A v.tab already in the url is kept, so both would remain.
        tabForType(notificationType)?.let {
          builder.appendQueryParameter("v.tab", it)
        }
        builder
      }
      ?.build()
      ?.toString()
  return launchableUrl?.let {
    LaunchOptions(
        url = launchableUrl,
        kind = LaunchKind.Notification(notificationType ?: "")
    )
  }
}

fun tabForType(notificationType: String?) = when (notificationType) {
  "SOCIALIZATION_UNIT_MENTION", "SOCIALIZATION_MENTION", "SOCIALIZATION_COMMENT" -> "comments"
  "RAPID_RESPONSE", "SURVEY_ACTIVITY" -> "activity"
  else -> null
}
