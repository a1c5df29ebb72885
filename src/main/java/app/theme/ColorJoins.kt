package app.theme

/** A theme colour string as a Compose colour, in the form the root reads it. */
fun String.colorToLong() = colorToLong(this)
