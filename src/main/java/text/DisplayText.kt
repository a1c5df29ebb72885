package text

/** A text as a title shows it: its first letter in title case. */
fun toDisplayText(text: String): String = text.replaceFirstChar { it.titlecase() }
