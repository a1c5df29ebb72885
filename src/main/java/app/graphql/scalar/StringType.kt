package app.graphql.scalar

import app.graphql.ScalarType

public class StringType {
    public companion object {
        /**
         * The GraphQL String scalar maps directly to kotlin.String values.
         */
        public val type: ScalarType = ScalarType("String", "kotlin.String")
    }
}
