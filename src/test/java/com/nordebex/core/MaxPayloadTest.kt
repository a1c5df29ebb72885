/*
 * Checks that the JSON payload wrappers read their required keys when they are constructed. They
 * throw PayloadMissingRequiredKey when a key is absent, blank, of the wrong type or names a screen
 * they do not know.
 */
package com.nordebex.core

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MaxPayloadTest {

    @Test
    fun payloadsReadTheirKeys() {
        assertEquals("https://x.example/a", HrefPayload(JSONObject("""{"href":"https://x.example/a"}""")).href)
        assertEquals("/pages/1", NavigatePayload(JSONObject("""{"href":"/pages/1"}""")).href)
        assertEquals(ScreenPayload.ScreenType.FORWARD_BY_MAIL, ScreenPayload(JSONObject("""{"screen":"forwardByMail","data":{}}""")).screen)
    }

    @Test
    fun missingBlankOrUnknownValuesThrow() {
        // The three cases are no href key, a whitespace-only href and a numeric href, so blank
        // strings and non-strings are refused as well as missing keys.
        for (json in listOf("""{}""", """{"href":" "}""", """{"href":5}""")) {
            assertThrows(MAXWebViewException.PayloadMissingRequiredKey::class.java) { HrefPayload(JSONObject(json)) }
        }
        // An unrecognised screen value is treated like a missing key; the accepted wire form is
        // camelCase, as forwardByMail above shows.
        assertThrows(MAXWebViewException.PayloadMissingRequiredKey::class.java) { ScreenPayload(JSONObject("""{"screen":"WATCHLIST"}""")) }
    }
}
