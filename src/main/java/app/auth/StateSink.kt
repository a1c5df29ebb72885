/*
 * Accepts values of type T; replaceWith calls flush, then push; flush and initDefault do nothing
 * unless overridden.
 */
package app.auth

interface StateSink<T> {
    fun push(value: T)

    fun flush() {}

    /**
     * Replace a value
     */
    fun replaceWith(value: T) {
        flush()
        push(value)
    }

    fun initDefault() {}
}
