/*
 * Describes the removeMobileDevice mutation, which takes the deviceId operation variable and
 * returns a nullable Boolean.
 */
package app.graphql

import app.graphql.scalar.BooleanType
import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable

object RemoveMobileDeviceMutation {
  /**
   * The result is a scalar, so no selections follow the arguments; its type has no notNull, so a
   * null result is permitted.
   */
  val selections: List<CompiledSelection>
    get() = listOf(
              CompiledField.Builder(
                name = "removeMobileDevice",
                type = BooleanType.type
                )
                .arguments(
                  listOf(
                                    CompiledArgument(
                                      name = "deviceId",
                                      value = CompiledVariable("deviceId")
                                      )
                  )
                )
                .build()
    )
}
