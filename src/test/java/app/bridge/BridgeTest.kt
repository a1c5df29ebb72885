/*
 * Checks small bridge helpers with no server involved: the keyed JSON codec, the JSON property
 * delegate, query-parameter building and parsing, and the suspending OkHttp call wrapper. The HTTP
 * test answers from an interceptor, so no request leaves the process.
 */
package app.bridge

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BridgeTest {

    @Test
    fun keyedCodecRoundTripsJsonThroughARoute() {
        val json = jsonOf("subject" to "a/b?c", "n" to 3, "none" to null).toString()
        // With key 8 the encoded text contains no '/' or '+', so it can sit in a URL path, and
        // decoding with the same key gives the JSON back.
        val encoded = json.encodeWithKey(8)
        assertFalse(encoded.contains('/') || encoded.contains('+'))
        assertEquals(json, encoded.decodeWithKey(8))
        // As the expected text shows, the null entry is absent and '/' is escaped as '\/'.
        assertEquals("""{"subject":"a\/b?c","n":3}""", json)
    }

    @Test
    fun jsonStringDelegateReadsByPropertyName() {
        val json = JSONObject("""{"url":"https://x.example","notificationType":5}""")
        // Each delegate looks up the key named like its property. A number value and a missing key
        // both give null.
        val url by jsonStringDelegate(json)
        val notificationType by jsonStringDelegate(json)
        val missing by jsonStringDelegate(json)
        assertEquals("https://x.example", url)
        assertNull(notificationType)
        assertNull(missing)
    }

    @Test
    fun queryParamsKeepCommasAndPairsSplitOnFirstEquals() {
        val url = "https://x.example/".toHttpUrl().newBuilder()
            .addQueryParams(mapOf("ids" to "a,b c"))
            .build()
        // Commas stay literal, while the space is encoded as %20.
        assertEquals("ids=a,b%20c", url.encodedQuery)
        // A pair splits at the first '=', so a=b=c gives a and b=c, and the bare d gets an empty
        // value.
        assertEquals(listOf("a" to "b=c", "d" to ""),
            "https://x.example/?a=b=c&d".toHttpUrl().parseQueryPairs().toList())
    }

    @Test
    fun awaitResponseResumesWithTheResponse() = runBlocking {
        // The interceptor answers every call with 204 without touching the network, so only
        // awaitResponse is under test.
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                .code(204).message("ok").body("".toResponseBody()).build()
        }.build()
        val response = client.newCall(Request.Builder().url("https://x.example/").build()).awaitResponse()
        assertEquals(204, response.code)
        response.close()
    }
}
