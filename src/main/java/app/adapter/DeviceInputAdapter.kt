/*
 * Writes the deviceId variable of DeleteNotifierRegistrationMutation as one JSON field, serving
 * only the write direction.
 */
package app.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import app.graphql.operations.DeleteNotifierRegistrationMutation

internal object DeviceInputAdapter : Adapter<DeleteNotifierRegistrationMutation> {
    /**
     * Any attempt to read this type throws IllegalStateException, so it must not be used to parse
     * a response.
     */
    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters,
    ) = throw IllegalStateException("Input type used in output position")

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: DeleteNotifierRegistrationMutation,
    ) {
        // No object braces are written here, so the caller must already have opened the enclosing
        // object.
        writer.name("deviceId")
        StringAdapter.toJson(writer, customScalarAdapters, value.deviceId)
    }
}
