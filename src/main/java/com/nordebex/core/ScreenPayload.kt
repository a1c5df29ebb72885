/*
 * Turns the screen field of a JSON payload into a ScreenType.
 */
package com.nordebex.core

import org.json.JSONObject

class ScreenPayload(override val payload: JSONObject) : MaxPayload() {
    /**
     * An absent key gives an empty string, which matches no value, so a missing or unknown screen
     * throws.
     */
    val screen = payload.optString("screen").let { screen ->
        ScreenType.values().find { it .value == screen }
            ?: throwMissingKey("screen")
    }

    enum class ScreenType(val value: String) {
        WATCHLIST("mobileWatchlist"),
        FORWARD_BY_MAIL("forwardByMail"),
        EXPORT_ACTION("exportAction")
    }
}
