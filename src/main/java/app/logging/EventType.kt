/*
 * Event type names whose string value is sent to analytics as the event name.
 */
package app.logging

enum class EventType(val value: String) {
    VISIT("visit"),
    LAUNCH_MODE("launch_mode"),
    FWD_BY_EMAIL("forwardByEmail");
}
