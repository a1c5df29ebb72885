/*
 * Reads and writes the data object returned by DeleteNotifierRegistrationMutation, whose one
 * field, removeMobileDevice, is an optional boolean. Unlike DeviceInputAdapter, which handles the
 * same mutation's input, this adapter works in both directions.
 */
package app.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableBooleanAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import app.graphql.operations.DeleteNotifierRegistrationMutation

internal object RemoveMobileDeviceDataAdapter :
    Adapter<DeleteNotifierRegistrationMutation.Data> {
    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters,
    ): DeleteNotifierRegistrationMutation.Data {
        var removeMobileDevice: Boolean? = null

        loop@ while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // NullableBooleanAdapter accepts true, false or JSON null; any non-matching result
                // from selectName ends the loop.
                0 -> removeMobileDevice = NullableBooleanAdapter.fromJson(reader, customScalarAdapters)
                else -> break@loop
            }
        }

        // No field is required, so an empty data object yields Data(removeMobileDevice = null),
        // which keeps null distinct from false.
        return DeleteNotifierRegistrationMutation.Data(
            removeMobileDevice = removeMobileDevice,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: DeleteNotifierRegistrationMutation.Data,
    ) {
        writer.name("removeMobileDevice")
        NullableBooleanAdapter.toJson(writer, customScalarAdapters, value.removeMobileDevice)
    }

    private val RESPONSE_NAMES = listOf("removeMobileDevice")
}
