/*
 * Describes the updateMobileDevice mutation: it passes the device operation variable as the device
 * argument and reads back the device's id, token and platform. Its shape matches
 * CreateMobileDeviceMutation field for field, differing only in the root field name.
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

object UpdateMobileDeviceMutation {
  /**
   * A nullable MobileDeviceType result means the update may return null instead of the device.
   */
  val selections: List<CompiledSelection>
    get() = listOf(
              CompiledField.Builder(
                name = "updateMobileDevice",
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
   * Its own copy of the three fields CreateMobileDeviceMutation selects; editing one list does not
   * change the other. id and token are non-null, platform nullable.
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
