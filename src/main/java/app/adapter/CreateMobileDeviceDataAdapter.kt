package app.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

import app.graphql.operations.CreateNotifierRegistrationMutation

object CreateMobileDeviceDataAdapter: Adapter<CreateNotifierRegistrationMutation.Data> {
  private val fieldNames = listOf("createMobileDevice")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): CreateNotifierRegistrationMutation.Data {
    // The name read is "createMobileDevice", but it is stored in the property
    // createMobileDevice.
    var createMobileDevice: CreateNotifierRegistrationMutation.CreateMobileDevice? = null
    while (true) {
      when(reader.selectName(fieldNames)) {
        0 -> createMobileDevice = MobileDeviceAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // The result keeps null when the field is absent.
    return CreateNotifierRegistrationMutation.Data(
        createMobileDevice = createMobileDevice
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: CreateNotifierRegistrationMutation.Data) {
    writer.name("createMobileDevice")
    // Same adapter chain as in fromJson. Change both together so that written and read shapes match.
    MobileDeviceAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.createMobileDevice)
  }
}
