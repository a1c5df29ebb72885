/*
 * A type that can render itself as a value of type T.
 */
package app.auth

interface JsonSerializable<out T> {
    fun toJson(): T
}
