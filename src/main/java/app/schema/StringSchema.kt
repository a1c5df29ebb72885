/*
 * Declares the GraphQL String scalar, mapped to the Kotlin String class by name.
 */
package app.schema

import com.apollographql.apollo3.api.CustomScalarType


class StringSchema {
    companion object {
      val stringType:CustomScalarType = CustomScalarType("String","kotlin.String")
    }
}
