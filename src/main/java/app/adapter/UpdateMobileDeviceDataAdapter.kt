/*
 * Reads and writes the data of UpdateNotifierRegistrationMutation, whose only field
 * "updateMobileDevice" goes to UpdateMobileDeviceInfoAdapter through obj() and nullable(). The
 * field is optional: fromJson returns Data holding null when the field is absent or JSON null, and
 * toJson writes null the same way.
 */
package app.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

import app.graphql.operations.UpdateNotifierRegistrationMutation

object UpdateMobileDeviceDataAdapter: Adapter<UpdateNotifierRegistrationMutation.Data> {
  /**
   * Index 0 is "updateMobileDevice", the only branch in fromJson; any other selectName result ends
   * the read loop.
   */
  private val fieldNames = listOf("updateMobileDevice")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UpdateNotifierRegistrationMutation.Data {

    var updateMobileDevice: UpdateNotifierRegistrationMutation.UpdateMobileDevice? = null
    while (true) {
      when (reader.selectName(fieldNames)) {
        0 -> updateMobileDevice = UpdateMobileDeviceInfoAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }

    return UpdateNotifierRegistrationMutation.Data(
        updateMobileDevice = updateMobileDevice
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UpdateNotifierRegistrationMutation.Data) {
    writer.name("updateMobileDevice")
    // This uses the same adapter chain as fromJson, so what is written here can be read back by
    // it.
    UpdateMobileDeviceInfoAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.updateMobileDevice)
  }
}
