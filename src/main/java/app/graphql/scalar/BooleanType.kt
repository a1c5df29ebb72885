/*
 * Declares the GraphQL Boolean scalar descriptor, mapped to kotlin.Boolean, for code that
 * references it through type.
 */
package app.graphql.scalar

import com.apollographql.apollo3.api.CustomScalarType

public class BooleanType {
    public companion object {
        public val type: CustomScalarType = CustomScalarType(
          name = "Boolean",
          className = "kotlin.Boolean"
        )
    }
}
