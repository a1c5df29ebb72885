/*
 * Serializes the variables of UpdateNotifierRegistrationMutation by writing "device" followed by
 * value.device as a nested object from MobileDeviceUpdateInputAdapter wrapped in obj(). fromJson
 * always throws IllegalStateException, so this adapter only writes.
 */
package app.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

import app.adapter.types.MobileDeviceUpdateInputAdapter
import app.graphql.operations.UpdateNotifierRegistrationMutation

/** Writes the device variable of the update mutation; reading is not supported. */
object UpdateMobileDeviceInputAdapter: Adapter<UpdateNotifierRegistrationMutation> {

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UpdateNotifierRegistrationMutation {
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UpdateNotifierRegistrationMutation) {
    writer.name("device")
    // The object must follow its name directly; obj() supplies the braces around the fields that
    // MobileDeviceUpdateInputAdapter writes.
    MobileDeviceUpdateInputAdapter.obj().toJson(writer, customScalarAdapters, value.device)
  }
}
