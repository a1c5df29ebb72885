/*
 * Sends logging to Firebase. Messages, metrics and exceptions go to Crashlytics, while events and
 * shared context go to Analytics. Context is copied both into Crashlytics custom keys and into
 * Analytics default event parameters, and reset clears only the Analytics defaults.
 */
package app.logging

import android.os.Bundle
import androidx.core.os.bundleOf
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase

internal class FirebaseLogWriter : LogWriter {
    /**
     * Resolved through the Firebase accessor on every access rather than cached.
     */
    private val firebaseAnalytics: FirebaseAnalytics
        get() { return Firebase.analytics }

    private val crashlytics: FirebaseCrashlytics
        get() { return Firebase.crashlytics }

    override fun logMetric(tag: String, name: String, value: Long) {
        crashlytics.log("METRIC $tag $name=$value")
    }

    /**
     * Each call builds a fresh Bundle and replaces the Analytics default parameters wholesale, so
     * the full context map must be passed every time.
     */
    override fun setContext(context: Map<String, String>) {
        val crashlyticsInstance = FirebaseCrashlytics.getInstance()
        val defaultEventParams = Bundle()

        context.forEach { (key, value) ->
            crashlyticsInstance.setCustomKey(key, value)
            defaultEventParams.putString(key, value)

            // The "userHash" entry also becomes the user id in both Crashlytics and Analytics.
            if (key == "userHash") {
                crashlyticsInstance.setUserId(value)
                firebaseAnalytics.setUserId(value)
            }
        }

        firebaseAnalytics.setDefaultEventParameters(defaultEventParams)
    }

    override fun reset() {
        // Crashlytics custom keys and user ids are left as they were.
        firebaseAnalytics.setDefaultEventParameters(null)
    }

    override fun logEvent(event: LogEvent) {
        val params = bundleOf(
                "label" to event.displayLabel
        )

        // Only VISIT events carry screen parameters, with the screen value used for both name and
        // class.
        if (event.name == EventType.VISIT) {
            params.putString("screen_name", event.screen.value)
            params.putString("screen_class", event.screen.value)
        }

        firebaseAnalytics.logEvent(event.name.value, params)
    }

    override fun logMessage(message: LogMessage) {
        crashlytics.log("${message.level}: ${message.message}")
    }

    override fun logException(t: Throwable) {
        crashlytics.recordException(t)
    }

    override fun startEvent(eventName: String) {
        // do nothing
    }

    override fun endEvent(eventName: String) {
        // do nothing
    }
}
