/*
 * Requests the single root field mobileFeatureFlags as a non-null JSON scalar with no
 * sub-selection, so all flags arrive as one unstructured value.
 */
package app.graphql

import app.graphql.scalar.JsonType
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.notNull

object MobileFeatureFlagsQuery {
  val selections: List<CompiledSelection>
    get() = listOf(
              CompiledField.Builder(
                name = "mobileFeatureFlags",
                type = JsonType.type.notNull()
                )
                .build()
    )
}
