/*
 * Holds the Apollo ObjectType descriptor for the GraphQL Mutation root type.
 */
package app.graphql.scalar

import com.apollographql.apollo3.api.ObjectType

// An object type
public class MutationType {
    public companion object {
        public val type: ObjectType = ObjectType("Mutation")
    }
}
