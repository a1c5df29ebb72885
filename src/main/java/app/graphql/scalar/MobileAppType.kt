/*
 * Holds the Apollo ObjectType descriptor for the GraphQL MobileApp type.
 */
package app.graphql.scalar

import com.apollographql.apollo3.api.ObjectType

// An object type
public class MobileAppType {
    public companion object {
        public val type: ObjectType = ObjectType("MobileApp")
    }
}
