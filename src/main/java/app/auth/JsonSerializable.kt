package app.auth

/**
 * T is the serialized form, for example JSONObject for TutorialCallouts and ExpressServerConfig.
 */
interface JsonSerializable<T> {
    fun toJson(): T
}
