/*
 * Converts the root application object of the applications query between JSON and RootApplication,
 * reading id, name, uuid and __typename in any key order and writing them back in a fixed order
 * inside an object whose braces the caller opens and closes.
 */
package app.graphql.adapter

import app.applications.GetApplicationsQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object RootApplicationAdapter: Adapter<GetApplicationsQuery.RootApplication> {
    /**
     * The when branches below rely on these indexes: selectName returns 0 for id, 3 for
     * __typename, and so on.
     */
    private val RESPONSE_NAMES = listOf("id", "name", "uuid", "__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetApplicationsQuery.RootApplication {
        var id: String? = null
        var name: String? = null
        var uuid: String? = null
        var typename: String? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
                1 -> name = StringAdapter.fromJson(reader, customScalarAdapters)
                2 -> uuid = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                3 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // id, name and __typename are required and throw NullPointerException through !! when
        // their keys never arrived; uuid is read nullable, so it may be absent.
        return GetApplicationsQuery.RootApplication(
                id = id!!,
                name = name!!,
                uuid = uuid,
                __typename = typename!!
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetApplicationsQuery.RootApplication) {
        writer.name("id")
        StringAdapter.toJson(writer, customScalarAdapters, value.id)
        writer.name("name")
        StringAdapter.toJson(writer, customScalarAdapters, value.name)
        writer.name("uuid")
        // uuid is always written, as JSON null when it is null, so the output keeps all four keys.
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.uuid)
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    }
}
