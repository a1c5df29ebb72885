package app.util

/** Each word with its first letter in upper case: "server details" gives "Server Details". */
fun String.toTitle(): String = split(' ').joinToString(" ") { word -> word.replaceFirstChar { it.titlecase() } }
