package app.graphql.scalar

import app.graphql.ObjectType

// An object type
public class MeType {
    public companion object {
        /**
         * The name must match the schema's object type name exactly.
         */
        public val type: ObjectType = ObjectType("Me")
    }
}
