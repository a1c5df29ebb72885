/*
 * Declares the GraphQL Boolean scalar, mapped to the Kotlin Boolean class by name.
 */
package app.schema

import com.apollographql.apollo3.api.CustomScalarType


class BooleanSchema {
    companion object {
      val booleanType:CustomScalarType = CustomScalarType("Boolean","kotlin.Boolean")
    }
}
