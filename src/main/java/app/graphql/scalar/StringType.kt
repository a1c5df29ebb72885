/*
 * Declares the GraphQL String scalar descriptor, whose values map to kotlin.String.
 */
package app.graphql.scalar

import com.apollographql.apollo3.api.CustomScalarType

public class StringType {
    public companion object {
        public val type: CustomScalarType = CustomScalarType("String", "kotlin.String")
    }
}
