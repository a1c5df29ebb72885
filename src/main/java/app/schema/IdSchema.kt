/*
 * Declares the GraphQL ID scalar and maps it to kotlin.String, not a numeric type.
 */
package app.schema

import com.apollographql.apollo3.api.CustomScalarType


class IdSchema {
    companion object {
      val idType:CustomScalarType = CustomScalarType("ID","kotlin.String")
    }
}
