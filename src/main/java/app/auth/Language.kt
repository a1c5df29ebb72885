package app.auth

import app.bridge.jsonOf
import org.json.JSONObject

/**
 * Equality and hashing cover id, name and tag, since this is a data class.
 */
data class Language(
    override val id: String,
    val name: String,
    val tag: LanguageTag,
) : Identifiable<String>, JsonSerializable<JSONObject> {
    /** Serialises as `{id, name, tag}`. */
    override fun toJson(): JSONObject = jsonOf("id" to id, "name" to name, "tag" to tag.toJson())

    companion object {
        /** Inverse of [toJson]; `null` when `name` or `id` is blank or `tag` cannot be parsed. */
        fun parse(persistedValue: JSONObject): Language? {
            // optString returns an empty string for a missing key, so absent fields fail the blank
            // check below instead of throwing.
            val id = persistedValue.optString("id")
            val name = persistedValue.optString("name")
            val tag = LanguageTag.fromPersistedValue(persistedValue.optString("tag"))
            if (name.isBlank() || id.isBlank() || tag == null) return null
            return Language(
                id = id,
                name = name,
                tag = tag,
            )
        }
    }
}
