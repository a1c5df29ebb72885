/*
 * Maps one application-type node of the query without schema id between JSON and
 * GetApplicationsWithoutSchemaIdQuery.Node. fromJson fills five nullable locals from the keys it
 * recognises and then requires all of them. toJson writes the same five keys in list order. String
 * fields go through StringAdapter, the type through ApplicationTypeEnumAdapter, and the
 * applications list through EmployeeProgramAdapter elements. The reader and writer must already be
 * inside the node's object, since neither method opens one.
 */
package app.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.obj

import app.applications.GetApplicationsWithoutSchemaIdQuery
import app.schema.ApplicationTypeEnum
import app.schema.adapter.ApplicationTypeEnumAdapter

object ApplicationTypeWithoutSchemaIdAdapter: Adapter<GetApplicationsWithoutSchemaIdQuery.Node> {
    /**
     * __typename comes last here; the branch numbers in fromJson follow this list's order.
     */
    private val FIELD_NAMES = listOf("applicationType", "name", "iconTag", "applications", "__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetApplicationsWithoutSchemaIdQuery.Node {
        var applicationType: ApplicationTypeEnum? = null
        var name: String? = null
        var iconTag: String? = null
        var applications: List<GetApplicationsWithoutSchemaIdQuery.Application>? = null
        var __typename: String? = null
        // Each selectName call consumes a key, and the matching branch reads its value. The else
        // branch exits the loop, so fields may appear in any order and a later duplicate replaces
        // an earlier one.
        while (true) {
            when (reader.selectName(FIELD_NAMES)) {
                0 -> applicationType = ApplicationTypeEnumAdapter.fromJson(reader, customScalarAdapters)
                1 -> name = StringAdapter.fromJson(reader, customScalarAdapters)
                2 -> iconTag = StringAdapter.fromJson(reader, customScalarAdapters)
                // Elements use EmployeeProgramAdapter.obj(true); toJson uses the same wrapping, so
                // change both together.
                3 -> applications = EmployeeProgramAdapter.obj(true).list().fromJson(reader, customScalarAdapters)
                4 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }

        // A missing required key makes its !! throw NullPointerException. For example, a node with
        // no __typename fails here even if the other four fields were read.
        return GetApplicationsWithoutSchemaIdQuery.Node(
            applicationType = applicationType!!,
            name = name!!,
            iconTag = iconTag!!,
            applications = applications!!,
            __typename = __typename!!
        )
    }

    /**
     * Output follows FIELD_NAMES order, but fromJson matches keys by name rather than position, so
     * the written order does not need to match any particular read order.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetApplicationsWithoutSchemaIdQuery.Node) {
        // Inside run, the bare a calls go to StringAdapter; applicationType and applications use their own
        // adapters.
        StringAdapter.run {
            writer.name("applicationType")
            ApplicationTypeEnumAdapter.toJson(writer, customScalarAdapters, value.applicationType)
            writer.name("name")
            toJson(writer, customScalarAdapters, value.name)
            writer.name("iconTag")
            toJson(writer, customScalarAdapters, value.iconTag)
            writer.name("applications")
            EmployeeProgramAdapter.obj(true).list().toJson(writer, customScalarAdapters, value.applications)
            writer.name("__typename")
            toJson(writer, customScalarAdapters, value.__typename)
        }
    }

}
