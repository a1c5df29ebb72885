/*
 * Converts strings through keyed byte transforms of their UTF-8 bytes, and trims surrounding
 * double quotes.
 */
package app.bridge

fun String.encodeWithKey(key: Int = 0): String {
    val encoded = toByteArray(Charsets.UTF_8).encode(key)
    return String(encoded)
}

fun String.decodeWithKey(key: Int): String {
    val decoded = toByteArray(Charsets.UTF_8).decode(key)
    return String(decoded)
}

/**
 * Removes every leading and trailing double quote, not just one pair.
 */
fun String.stripQuotes(): String = this.trim('"')
