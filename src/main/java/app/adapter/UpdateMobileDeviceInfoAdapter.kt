/*
 * Reads and writes the device object returned by the update-device mutation. It has required id
 * and token strings and an optional platform handled by MobilePlatformAdapter. fromJson accepts
 * the names in any order and needs both id and token. toJson writes all three names, in the fixed
 * order id, token, platform.
 */
package app.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable

import app.adapter.types.MobilePlatformAdapter
import app.graphql.operations.UpdateNotifierRegistrationMutation
import app.graphql.scalar.MobilePlatform

object UpdateMobileDeviceInfoAdapter: Adapter<UpdateNotifierRegistrationMutation.UpdateMobileDevice> {
  /**
   * Index 0 is "id", 1 is "token" and 2 is "platform". The branches in fromJson use these positions.
   */
  private val fieldNames = listOf("id", "token", "platform")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UpdateNotifierRegistrationMutation.UpdateMobileDevice {
    var id: String? = null
    var token: String? = null
    var platform: MobilePlatform? = null

    // A name that occurs twice keeps the value read last, because each branch just reassigns its
    // variable.
    while (true) {
      when (reader.selectName(fieldNames)) {
        0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
        1 -> token = StringAdapter.fromJson(reader, customScalarAdapters)
        2 -> platform = MobilePlatformAdapter.nullable().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }

    // id!! and token!! throw a NullPointerException when either name is missing; platform alone
    // may be absent, so {"id":"d1","token":"t"} gives platform = null.
    return UpdateNotifierRegistrationMutation.UpdateMobileDevice(id = id!!, token = token!!, platform = platform)
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UpdateNotifierRegistrationMutation.UpdateMobileDevice) {
    writer.name("id")
    StringAdapter.toJson(writer, customScalarAdapters, value.id)

    writer.name("token")
    StringAdapter.toJson(writer, customScalarAdapters, value.token)

    writer.name("platform")
    // For a null platform, nullable() writes JSON null and skips MobilePlatformAdapter.
    MobilePlatformAdapter.nullable().toJson(writer, customScalarAdapters, value.platform)
  }
}
