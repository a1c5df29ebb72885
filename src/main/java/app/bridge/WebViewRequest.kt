/*
 * Value pairing a URL with the headers to send along with it.
 */
package app.bridge

data class WebViewRequest(
    val url: String,
    val headers: Map<String, String>,
)
