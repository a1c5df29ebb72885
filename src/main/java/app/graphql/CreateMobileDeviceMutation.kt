/*
 * Builds the compiled selection set for the createMobileDevice mutation: one root field whose
 * device argument is bound to the operation variable of the same name, returning a device of which
 * id, token and platform are read. The getter creates a fresh root field on each read, while
 * deviceFields is built once and shared.
 */
package app.graphql

import app.graphql.scalar.IdType
import app.graphql.scalar.MobileDeviceType
import app.graphql.scalar.MobilePlatform
import app.graphql.scalar.StringType
import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.notNull

object CreateMobileDeviceMutation {
  /**
   * The root type has no notNull(), so the whole device result may come back null even though
   * fields inside it are non-null.
   */
  val selections: List<CompiledSelection>
    get() = listOf(
              CompiledField.Builder(
                name = "createMobileDevice",
                type = MobileDeviceType.type
                )
                .arguments(
                  listOf(
                                    CompiledArgument(
                                      name = "device",
                                      value = CompiledVariable("device")
                                      )
                  )
                )
                .selections(deviceFields)
                .build()
    )

  /**
   * id and token are declared non-null and platform nullable; UpdateMobileDeviceMutation keeps its
   * own separate list with the same three fields.
   */
  private val deviceFields = listOf(
                    CompiledField.Builder(
                      name = "id",
                      type = IdType.type.notNull()
                      )
                      .build(),
                    CompiledField.Builder(
                      name = "token",
                      type = StringType.type.notNull()
                      )
                      .build(),
                    CompiledField.Builder(
                      name = "platform",
                      type = MobilePlatform.type
                      )
                      .build()
  )
}
