package app.bridge

/**
 * The navigation-argument codec under the names the routes call it by: URL-safe Base64 (key 8) keeps
 * a link or JSON in one route segment.
 */
object StringCodec {
    fun encodeWithKey(value: String, key: Int): String = value.encodeWithKey(key)

    fun decodeWithKey(value: String, key: Int): String = value.decodeWithKey(key)
}
