package app.graphql.scalar

import app.graphql.ScalarType

public class BooleanType {
    public companion object {
        /**
         * The GraphQL Boolean scalar maps to kotlin.Boolean values.
         */
        public val type: ScalarType = ScalarType(
          name = "Boolean",
          kotlinName = "kotlin.Boolean"
        )
    }
}
