/*
 * Declares the GraphQL JSON custom scalar descriptor, mapping its values by class name to JsonMap.
 */
package app.graphql.scalar

import com.apollographql.apollo3.api.CustomScalarType

// A custom scalar
public class JsonType {
    public companion object {
        public val type: CustomScalarType = CustomScalarType(
            name = "JSON",
            className = "com.nordebex.graphql.JsonMap",
        )
    }
}
