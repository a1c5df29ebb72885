/*
 * Declares the GraphQL ID scalar descriptor, whose values map to kotlin.String.
 */
package app.graphql.scalar

import com.apollographql.apollo3.api.CustomScalarType

public class IdType {
    public companion object {
        public val type: CustomScalarType = CustomScalarType("ID", "kotlin.String")
    }
}
