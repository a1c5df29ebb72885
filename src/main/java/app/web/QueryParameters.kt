package app.web

import okhttp3.HttpUrl

/**
 * The query's name and value pairs as they stand in the URL (still encoded), in order; a name
 * without "=" gets an empty value.
 */
fun HttpUrl.queryParameterPairs(): List<Pair<String, String>> =
    encodedQuery.orEmpty().split('&').filter(String::isNotEmpty)
        .map { it.substringBefore('=') to it.substringAfter('=', "") }
