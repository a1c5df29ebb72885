/*
 * Contract for a logging destination that AppLogger fans each call out to.
 */
package app.logging

internal interface LogWriter {
    fun logMetric(tag: String, name: String, value: Long)
    fun setContext(context: Map<String, String>)
    /**
     * Called on flush before the context is re-sent.
     */
    fun reset()
    fun logEvent(event: LogEvent)
    fun logMessage(message: LogMessage)
    fun startEvent(eventName: String)
    fun endEvent(eventName: String)
    fun logException(t: Throwable)
}
