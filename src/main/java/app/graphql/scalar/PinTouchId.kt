/*
 * Mirrors the GraphQL PinTouchId enum with DISABLED, OPTIONAL and REQUIRED; fromRawValue does an
 * exact, case-sensitive match and returns UNKNOWN__ for any other string, such as "optional".
 */
package app.graphql.scalar

import com.apollographql.apollo3.api.EnumType

// An enum
public enum class PinTouchId(public val rawValue: String) {
    DISABLED("DISABLED"),
    OPTIONAL("OPTIONAL"),
    REQUIRED("REQUIRED"),
    UNKNOWN__("UNKNOWN__");

    public companion object {
        public val type: EnumType = EnumType("PinTouchId")

        public fun fromRawValue(rawValue: String): PinTouchId {
            for (enumValue in values()) {
              if (enumValue.rawValue == rawValue) {
                return enumValue
              }
            }

            return UNKNOWN__
        }
    }
}
