/*
 * Merges several throwables into one: the first becomes the cause and the rest are suppressed.
 */
package com.nordebex.util

class CompositeException(
    message: String,
    causes: Iterable<Throwable>
) : RuntimeException(message, causes.firstOrNull()) {

    init {
        causes.drop(1).forEach {
            addSuppressed(it)
        }
    }
}
