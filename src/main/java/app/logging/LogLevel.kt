/*
 * Declaration order defines severity for level comparisons, so reordering changes filtering.
 */
package app.logging

enum class LogLevel {
    DEBUG,
    INFO,
    WARN,
    ERROR,
    /**
     * Ranks above ERROR, so as a minimum level it drops every message.
     */
    NONE
}
