/*
 * Stores two tutorial callout flags and converts them to and from JSON under matching keys.
 */
package app.auth

import app.bridge.jsonOf
import org.json.JSONObject

/** Persistable tutorial-progress flags. */
data class TutorialCallouts(
    val menuTabButton: Boolean,
    val reorderTabsButton: Boolean
) : JsonSerializable<JSONObject> {
    override fun toJson(): JSONObject {
        return jsonOf(
            "menuTabButton" to menuTabButton,
            "reorderTabsButton" to reorderTabsButton
        )
    }

    companion object {
        fun fromJson(persistedValue: JSONObject): TutorialCallouts? {
            // Both keys must be present or the result is null; a key that is present but not a
            // boolean still makes getBoolean throw a JSONException.
            if (!persistedValue.has("menuTabButton") || !persistedValue.has("reorderTabsButton")) {
                return null
            }
            return TutorialCallouts(
                menuTabButton = persistedValue.getBoolean("menuTabButton"),
                reorderTabsButton = persistedValue.getBoolean("reorderTabsButton")
            )
        }
    }
}
