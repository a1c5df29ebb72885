package app.web

import okhttp3.HttpUrl

/** A page to load and the headers to send with it. */
data class WebRequest(val url: String, val headers: Map<String, String>)

/**
 * The query's name and value pairs as they stand in the URL (still encoded), in order; a name
 * without "=" gets an empty value.
 */
fun HttpUrl.queryParameterPairs(): List<Pair<String, String>> =
    encodedQuery.orEmpty().split('&').filter(String::isNotEmpty)
        .map { it.substringBefore('=') to it.substringAfter('=', "") }
