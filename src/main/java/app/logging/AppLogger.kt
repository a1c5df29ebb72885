/*
 * Routes the app's logging to a list of writers that is built once. Both direct calls and messages
 * planted through Timber reach it. push must run first, because it sets the lateinit writer list
 * and the minimum level, and every other method reads them. Messages and errors pass a level
 * filter, but events, metrics and context go to every writer unfiltered. A session-wide context
 * map builds up through addContext. Each change is re-sent whole to the writers, and flush resets
 * the writers and rebuilds the map with a new session id.
 */
package app.logging

import android.content.Context
import android.util.Log
import app.auth.StateSink
import com.nordebex.util.DeviceInfo
import java.util.UUID
import timber.log.Timber

object AppLogger : Timber.Tree(), StateSink<Context> {
    /**
     * Set only by push; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var allLogWriters: List<LogWriter>
    private lateinit var minLogLevel: LogLevel
    /**
     * Accumulated key/value context; replaced with a merged copy rather than mutated in place.
     */
    var context: Map<String, String> = emptyMap()
        private set

    /**
     * Not level-filtered, so events are sent even when minLogLevel would drop messages.
     */
    fun logEvent(event: LogEvent) {
        allLogWriters.forEach { writer -> writer.logEvent(event) }
    }

    /**
     * Used to track user visits for screens
     */
    fun trackScreen(screenName: ScreenName, message: String = "") {
        logEvent(LogEvent(EventType.VISIT, screenName, message))
    }

    /**
     * The configuration argument is unused. The isInitialized guard makes repeat calls no-ops, so
     * Timber.plant never adds this tree twice.
     */
    override fun push(configuration: Context) {
        if (!::allLogWriters.isInitialized) {
            minLogLevel = LogLevel.INFO
            allLogWriters = listOf(FirebaseLogWriter())
            Timber.plant(this)
        }
    }

    fun logDebug(message: String) {
        dispatchMessage(LogMessage(LogLevel.DEBUG, message))
    }

    fun endEvent(eventName: String) {
        allLogWriters.forEach { writer -> writer.endEvent(eventName) }
    }

    /**
     * Both the message and the throwable are skipped below ERROR. When no throwable is passed, one
     * is built from the message so writers still get an exception to record.
     */
    fun logError(message: String, throwable: Throwable = Exception(message)) {
        if (isLoggable(LogLevel.ERROR)) {
            dispatchMessage(LogMessage(LogLevel.ERROR, message))
            allLogWriters.forEach { writer -> writer.logException(throwable) }
        }
    }

    fun logInfo(message: String) {
        dispatchMessage(LogMessage(LogLevel.INFO, message))
    }

    fun logMetric(label: String, name: String, durationMs: Long) {
        // Negative durations are clamped, so -5 is sent as 0.
        allLogWriters.forEach { writer -> writer.logMetric(label, name, durationMs.coerceAtLeast(0)) }
    }

    fun addContext(entries: Map<String, String>) {
        // Map.plus lets incoming entries override existing keys, and writers always receive the
        // full merged map.
        context = context.plus(entries)
        allLogWriters.forEach { writer -> writer.setContext(context) }
    }

    override fun flush() {
        // Writers are reset before resetContext re-sends context, so the rebuilt map is what
        // remains afterwards.
        allLogWriters.forEach { writer -> writer.reset() }
        // This rebuilds device context with a new frSessionId, so each flush starts a new session
        // id.
        resetContext()
    }

    fun startEvent(eventName: String) {
        allLogWriters.forEach { writer -> writer.startEvent(eventName) }
    }

    fun logWarning(message: String) {
        dispatchMessage(LogMessage(LogLevel.WARN, message))
    }

    /**
     * Timber priorities other than DEBUG, INFO, WARN and ERROR, such as VERBOSE and ASSERT, fall
     * through and are dropped, and the tag is ignored.
     */
    override fun log(priority: Int, tag: String?, message: String, throwable: Throwable?) {
        when (priority) {
            Log.DEBUG -> logDebug(message)
            Log.INFO -> logInfo(message)
            Log.WARN -> logWarning(message)
            Log.ERROR -> logError(message, throwable ?: Exception(message))
        }
    }

    /**
     * Clearing first drops any entries added through addContext, including user keys, before the
     * device entries are re-added.
     */
    private fun resetContext() {
        context = emptyMap()

        val deviceInfo = DeviceInfo.shared
        addContext(
                mapOf(
                        "apiLevel" to deviceInfo.osVersion,
                        "appName" to deviceInfo.productName,
                        "appVersion" to deviceInfo.appVersion,
                        "bundleId" to "fr-${deviceInfo.packageName}",
                        "deviceInfo" to deviceInfo.model,
                        "frSessionId" to UUID.randomUUID().toString(),
                        "tablet" to (deviceInfo.formFactor == DeviceInfo.FormFactor.Tablet).toString(),
                        "versions" to deviceInfo.versionName
                )
        )
    }

    private fun dispatchMessage(message: LogMessage) {
        if (isLoggable(message.level)) {
            allLogWriters.forEach {
                    writer -> writer.logMessage(message)
            }
        }
    }

    /**
     * Compares enum declaration order. With minLogLevel INFO, DEBUG (first) fails and WARN passes.
     */
    private fun isLoggable(level: LogLevel): Boolean {
        return level >= minLogLevel
    }
}
