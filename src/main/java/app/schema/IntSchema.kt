/*
 * Declares the GraphQL Int scalar, mapped to the Kotlin Int class by name.
 */
package app.schema

import com.apollographql.apollo3.api.CustomScalarType


class IntSchema {
    companion object {
      val intType:CustomScalarType = CustomScalarType("Int","kotlin.Int")
    }
}
