package app.graphql.scalar

import app.graphql.ScalarType

public class IdType {
    public companion object {
        /**
         * ID values are carried as kotlin.String, even when they look numeric.
         */
        public val type: ScalarType = ScalarType("ID", "kotlin.String")
    }
}
