/*
 * Hex digests and word capitalization for strings.
 */
package app.util

import java.security.MessageDigest

private fun String.digest(algorithm: String) =
    MessageDigest.getInstance(algorithm).digest(this.toByteArray())

private object HexByteFormatter : (Byte) -> CharSequence {
    // Two lowercase hex digits per byte; negative bytes print unsigned, so -1 becomes "ff".
    override fun invoke(byte: Byte): CharSequence = "%02x".format(byte)
}

fun String.md5(): String = digest("MD5").joinToString(separator = "", transform = HexByteFormatter)

fun String.sha256(): String = digest("SHA-256").joinToString(separator = "", transform = HexByteFormatter)

private object FirstCharUpper : (String) -> String {
    override fun invoke(word: String): String = word.replaceFirstChar { it.titlecase() }
}

/**
 * Only all-caps strings change: "HELLO WORLD" becomes "Hello World", while "Hello WORLD" is
 * returned as is.
 */
fun String.capitalizeWords(): String =
    if (isAllUpperCase()) {
        lowercase().splitToSequence(' ').map(FirstCharUpper).joinToString(" ")
    } else this

// True when no letter in the string is lowercase.
private fun String.isAllUpperCase(): Boolean =
    all { !it.isLetter() || it.isUpperCase() || it.isTitleCase() }
