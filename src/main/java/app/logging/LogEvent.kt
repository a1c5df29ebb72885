/*
 * Analytics event that pairs a type and a screen with a free-text label.
 */
package app.logging

import java.util.Locale

data class LogEvent(
        val name: EventType,
        val screen: ScreenName,
        private val label: String
) {
    /**
     * For ME_TAB with label "Opened", this gives "frMeTab opened". An empty label gives "frMeTab",
     * because trim removes the trailing space.
     */
    val displayLabel: String
        get() { return "${screen.value} ${label.lowercase(Locale.ROOT)}".trim() }
}
