/*
 * Moves one element to a new index and returns where it ended.
 */
package app.util

fun <T> MutableList<T>.moveElement(from: Int, to: Int): Int {
    if (from == to) return from
    val value = removeAt(from) ?: return from
    add(to, value)
    return to
}
