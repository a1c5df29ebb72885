/*
 * Serializes the variables of CreateNotifierRegistrationMutation. toJson emits the single "device"
 * entry and hands value.device to MobileDeviceNewInputAdapter wrapped by obj(), which writes it as
 * a nested JSON object. fromJson always throws IllegalStateException.
 */
package app.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

import app.adapter.types.MobileDeviceNewInputAdapter
import app.graphql.operations.CreateNotifierRegistrationMutation

/** Writes the device variable of the create mutation; reading is not supported. */
object CreateMobileDeviceInputAdapter: Adapter<CreateNotifierRegistrationMutation> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): CreateNotifierRegistrationMutation {
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: CreateNotifierRegistrationMutation) {
    with(writer) {
      name("device")
      // The nested input object must be written right after its name, so these two calls stay
      // adjacent and in this order.
      MobileDeviceNewInputAdapter.obj().toJson(writer, customScalarAdapters, value.device)
    }
  }
}
