/*
 * Reads the mobileConfig object with its __typename and six boolean switches. The root field is
 * nullable while every selected field inside it is non-null, so under GraphQL null propagation
 * either the whole config comes back null or all seven values are present.
 */
package app.graphql

import app.graphql.scalar.BooleanType
import app.graphql.scalar.MobileConfigType
import app.graphql.scalar.StringType
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.notNull

object MobileConfigQuery {
  val selections: List<CompiledSelection>
    get() = listOf(
              CompiledField.Builder(
                name = "mobileConfig",
                type = MobileConfigType.type
                )
                .selections(configFields)
                .build()
    )

  /**
   * __typename is the standard GraphQL meta field naming the object's concrete type. A new switch
   * is added by appending another BooleanType.type.notNull() field here; because it is non-null, a
   * server null for it turns the entire mobileConfig result null.
   */
  private val configFields = listOf(
                    CompiledField.Builder(
                      name = "__typename",
                      type = StringType.type.notNull()
                      )
                      .build(),
                    CompiledField.Builder(
                      name = "isMM3Enabled",
                      type = BooleanType.type.notNull()
                      )
                      .build(),
                    CompiledField.Builder(
                      name = "isVoices2Enabled",
                      type = BooleanType.type.notNull()
                      )
                      .build(),
                    CompiledField.Builder(
                      name = "isSSOEnabled",
                      type = BooleanType.type.notNull()
                      )
                      .build(),
                    CompiledField.Builder(
                      name = "isMobileHybridEnabled",
                      type = BooleanType.type.notNull()
                      )
                      .build(),
                    CompiledField.Builder(
                      name = "isExternalLinksDisabled",
                      type = BooleanType.type.notNull()
                      )
                      .build(),
                    CompiledField.Builder(
                      name = "isTextSelectionEnabled",
                      type = BooleanType.type.notNull()
                      )
                      .build()
  )
}
