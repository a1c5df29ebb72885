package app.graphql.scalar

import app.graphql.ScalarType

public class IntType {
    public companion object {
        /**
         * GraphQL Int maps to kotlin.Int, which is a signed 32-bit range.
         */
        public val type: ScalarType = ScalarType("Int", "kotlin.Int")
    }
}
