package app.util

/**
 * An enum whose constants stand for a fixed value, e.g. a query parameter name or a path segment.
 */
interface ValueEnum<T> {
    val value: T
}
