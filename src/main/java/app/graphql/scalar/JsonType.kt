package app.graphql.scalar

import app.graphql.ScalarType

// A custom scalar
public class JsonType {
    public companion object {
        /**
         * kotlinName names the Kotlin class that values of this custom scalar map to.
         */
        public val type: ScalarType = ScalarType(
            name = "JSON",
            kotlinName = "com.nordebex.graphql.JsonMap",
        )
    }
}
