/*
 * Extracts href from a JSON payload; a missing, non-string or blank value throws
 * PayloadMissingRequiredKey.
 */
package com.nordebex.core

import org.json.JSONObject

class NavigatePayload(override val payload: JSONObject) : MaxPayload() {
    val href = payload.opt("href")
        ?.let { it as? String }
        ?.takeIf { it.isNotBlank() }
        ?: throwMissingKey("href")
}
