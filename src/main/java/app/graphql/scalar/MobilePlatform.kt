/*
 * Maps the GraphQL MobilePlatform enum (IOS, ANDROID) to Kotlin; fromRawValue matches raw strings
 * exactly, so "ios" or any unlisted platform yields UNKNOWN__.
 */
package app.graphql.scalar

import com.apollographql.apollo3.api.EnumType

// An enum
public enum class MobilePlatform(public val rawValue: String) {
    IOS("IOS"),
    ANDROID("ANDROID"),
    UNKNOWN__("UNKNOWN__");

    public companion object {
        public val type: EnumType = EnumType("MobilePlatform")

        public fun fromRawValue(rawValue: String): MobilePlatform {
            for (enumValue in values()) {
              if (enumValue.rawValue == rawValue) {
                return enumValue
              }
            }

            return UNKNOWN__
        }
    }
}
