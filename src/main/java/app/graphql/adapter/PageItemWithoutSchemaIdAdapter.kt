/*
 * Turns one page node into GetApplicationsWithoutSchemaIdQuery.Node2. It reads the common fields
 * first and then, when the type name matches ExperienceProgramPage, reads the same object a second
 * time through ReportLinkAdapter to get the fragment fields. The second pass needs a rewindable
 * reader, which PageListAdapter provides by wrapping each element in obj(true). toJson mirrors
 * this by adding the fragment's keys to the same object only when the fragment is present.
 */
package app.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.evaluate
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.possibleTypes

import app.applications.GetApplicationsWithoutSchemaIdQuery

object PageItemWithoutSchemaIdAdapter: Adapter<GetApplicationsWithoutSchemaIdQuery.Node2> {
    private val FIELD_NAMES = listOf("__typename", "id", "name")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetApplicationsWithoutSchemaIdQuery.Node2 {
        var onExperienceProgramPage: GetApplicationsWithoutSchemaIdQuery.OnExperienceProgramPage? = null
        var __typename: String? = null
        var id: String? = null
        var name: String? = null
        // Keys outside this list, such as type and reportId, are not read in this pass. The rewind
        // below gives ReportLinkAdapter its chance at them.
        while (true) {
            when (reader.selectName(FIELD_NAMES)) {
                0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
                1 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
                2 -> name = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }

        // __typename is checked rather than forced with !!, so its absence raises
        // IllegalStateException with this message. The smart cast also lets it go into Node2
        // without !!.
        check(__typename != null) {
            "__typename was not found"
        }
        // For an ExperienceProgramPage, read the buffered object again to pick up the fragment's fields
        if (possibleTypes("ExperienceProgramPage").evaluate(customScalarAdapters.adapterContext.variables(), __typename, customScalarAdapters.adapterContext, null)) {
            // rewind returns to the start of the buffered object. For example, with __typename
            // ExperienceProgramPage the reader goes back and ReportLinkAdapter finds type and
            // reportId among the same keys.
            reader.rewind()
            onExperienceProgramPage = ReportLinkAdapter.fromJson(reader, customScalarAdapters)
        }

        // id and name are required and throw NullPointerException when missing.
        // onExperienceProgramPage stays null for any other type name.
        return GetApplicationsWithoutSchemaIdQuery.Node2(
            __typename = __typename,
            id = id!!,
            name = name!!,
            onExperienceProgramPage = onExperienceProgramPage
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetApplicationsWithoutSchemaIdQuery.Node2) {
        StringAdapter.run {
            writer.name("__typename")
            toJson(writer, customScalarAdapters, value.__typename)
            writer.name("id")
            toJson(writer, customScalarAdapters, value.id)
            writer.name("name")
            toJson(writer, customScalarAdapters, value.name)
        }
        // A non-matching page is written with just its three common keys.
        if (value.onExperienceProgramPage != null) {
            ReportLinkAdapter.toJson(writer, customScalarAdapters, value.onExperienceProgramPage)
        }
    }

}
