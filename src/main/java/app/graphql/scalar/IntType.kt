/*
 * Declares the GraphQL Int scalar descriptor, whose values map to kotlin.Int.
 */
package app.graphql.scalar

import com.apollographql.apollo3.api.CustomScalarType

public class IntType {
    public companion object {
        public val type: CustomScalarType = CustomScalarType("Int", "kotlin.Int")
    }
}
