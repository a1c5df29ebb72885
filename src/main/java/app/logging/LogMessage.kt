/*
 * Text line with a severity, defaulting to DEBUG with an empty message.
 */
package app.logging

data class LogMessage(
        val level: LogLevel = LogLevel.DEBUG,
        val message: String = ""
)
