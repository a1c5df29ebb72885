/*
 * Serializes the variables of UpdateMobileAppMutation: appId as a string, and mobileApp as a
 * nested object through MobileAppInputAdapter wrapped in obj(). fromJson always throws
 * IllegalStateException, so the adapter can only write.
 */
package app.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

import app.adapter.types.MobileAppInputAdapter
import app.graphql.operations.UpdateMobileAppMutation

object UpdateMobileAppInputAdapter: Adapter<UpdateMobileAppMutation> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UpdateMobileAppMutation {
    throw IllegalStateException("Input type used in output position")
  }

  /**
   * Writes two variables in fixed order: appId first, then mobileApp through MobileAppInputAdapter.
   */
  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UpdateMobileAppMutation) {
    writer.name("appId")
    StringAdapter.toJson(writer, customScalarAdapters, value.appId)
    writer.name("mobileApp")
    // obj() opens and closes the nested JSON object around whatever MobileAppInputAdapter writes
    // for value.mobileApp.
    MobileAppInputAdapter.obj().toJson(writer, customScalarAdapters, value.mobileApp)
  }
}
