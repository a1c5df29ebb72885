package app.graphql.scalar

import app.graphql.ObjectType

// An object type
public class MutationType {
    public companion object {
        /**
         * Names the Mutation object type; the string must match the schema exactly.
         */
        public val type: ObjectType = ObjectType("Mutation")
    }
}
