/*
 * Converts one node of the applications query between JSON and GetApplicationsQuery.Node, reading
 * five keys by name and writing them back in a fixed order. The nested applications list is
 * handled by ApplicationAdapter in both directions, with each element wrapped as a buffered object
 * and then as a list. Neither method opens or closes the node's own JSON object, so the reader or
 * writer must already be inside it.
 */
package app.graphql.adapter

import app.applications.GetApplicationsQuery
import app.schema.ApplicationTypeEnum
import app.schema.adapter.ApplicationTypeEnumAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.obj

object ApplicationTypeAdapter: Adapter<GetApplicationsQuery.Node> {
    /**
     * The when branches in fromJson depend on each key's index here: 0 is applicationType and 4 is
     * __typename.
     */
    private val RESPONSE_NAMES = listOf("applicationType", "name", "iconTag", "applications", "__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetApplicationsQuery.Node {
        var applicationType: ApplicationTypeEnum? = null
        var name: String? = null
        var iconTag: String? = null
        var applications: List<GetApplicationsQuery.Application>? = null
        var typename: String? = null
        // Keys may arrive in any order, and a repeated key overwrites the earlier value. The loop
        // ends at the else branch once selectName returns an index outside 0 to 4.
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> applicationType = ApplicationTypeEnumAdapter.fromJson(reader, customScalarAdapters)
                1 -> name = StringAdapter.fromJson(reader, customScalarAdapters)
                2 -> iconTag = StringAdapter.fromJson(reader, customScalarAdapters)
                3 -> applications = ApplicationAdapter.obj(true).list().fromJson(reader, customScalarAdapters)
                4 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // All five fields are required. A key that never appeared leaves its variable null, and
        // the matching !! throws NullPointerException, for example for a node lacking iconTag.
        return GetApplicationsQuery.Node(
                applicationType = applicationType!!,
                name = name!!,
                iconTag = iconTag!!,
                applications = applications!!,
                __typename = typename!!
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetApplicationsQuery.Node) {
        writer.name("applicationType")
        ApplicationTypeEnumAdapter.toJson(writer, customScalarAdapters, value.applicationType)
        writer.name("name")
        StringAdapter.toJson(writer, customScalarAdapters, value.name)
        writer.name("iconTag")
        StringAdapter.toJson(writer, customScalarAdapters, value.iconTag)
        writer.name("applications")
        // The list is held in applications but written back under the "applications" key.
        ApplicationAdapter.obj(true).list().toJson(writer, customScalarAdapters, value.applications)
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    }
}
