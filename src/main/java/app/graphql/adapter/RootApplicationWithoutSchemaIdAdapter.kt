/*
 * Converts the root application of the without-schema-id applications query to and from JSON.
 * fromJson collects id, name, uuid and __typename into underscore-prefixed locals by their
 * positions in RESPONSE_NAMES, then builds the result. toJson writes the same four keys in that
 * order.
 */
package app.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

import app.applications.GetApplicationsWithoutSchemaIdQuery

/**
 * A singleton with no mutable state, so one instance serves every call.
 */
object RootApplicationWithoutSchemaIdAdapter :
    Adapter<GetApplicationsWithoutSchemaIdQuery.RootApplication> {

    /**
     * Here __typename is read last and no type test follows it, so no fragment is ever read.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetApplicationsWithoutSchemaIdQuery.RootApplication {
        // Each local starts as null and is set only when its key is read; a local still null at
        // the end is how a missing key shows up.
        var _id: String? = null
        var _name: String? = null
        var _uuid: String? = null
        var _typename: String? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> _id = StringAdapter.fromJson(reader, customScalarAdapters)
                1 -> _name = StringAdapter.fromJson(reader, customScalarAdapters)
                // Using NullableStringAdapter lets a JSON null for uuid be read as null instead of
                // failing the read.
                2 -> _uuid = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                3 -> _typename = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // Only uuid may be absent; a missing id, name or __typename throws NullPointerException.
        return GetApplicationsWithoutSchemaIdQuery.RootApplication(
            id = _id!!,
            name = _name!!,
            uuid = _uuid,
            __typename = _typename!!
        )
    }

    /**
     * uuid goes through NullableStringAdapter, so a null value is written as JSON null and the
     * uuid key is still present.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetApplicationsWithoutSchemaIdQuery.RootApplication) {
        writer.name("id")
        StringAdapter.toJson(writer, customScalarAdapters, value.id)
        writer.name("name")
        StringAdapter.toJson(writer, customScalarAdapters, value.name)
        writer.name("uuid")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.uuid)
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    }

    /**
     * Order must match the branch numbers in fromJson.
     */
    private val RESPONSE_NAMES: List<String> = listOf("id", "name", "uuid", "__typename")
}
