/*
 * Builds icon source values as "alchemy_" plus the lowercased name, so "Fire" gives
 * "alchemy_fire".
 */
package app.auth

class AlchemyId private constructor(override val value: String) : IconSource {

    companion object {

        fun fromName(name: String) = AlchemyId(value = "alchemy_${name.lowercase()}")
    }
}
