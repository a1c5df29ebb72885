/*
 * Reads and writes the top-level data of the query without schema id, which is made of three
 * required objects: applicationTypes, rootApplication and programs. Each object is delegated to
 * its own adapter through obj(), which opens and closes that nested object around the delegate's
 * field loop. fromJson collects the three in any key order and builds Data only after the loop
 * ends. toJson writes them in FIELD_NAMES order.
 */
package app.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

import app.applications.GetApplicationsWithoutSchemaIdQuery

object RootDataAdapter: Adapter<GetApplicationsWithoutSchemaIdQuery.Data> {
    /**
     * The when branches in fromJson number fields by their position in this list, so reordering it means
     * renumbering those branches.
     */
    private val FIELD_NAMES = listOf("applicationTypes", "rootApplication", "programs")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetApplicationsWithoutSchemaIdQuery.Data {
        var applicationTypes: GetApplicationsWithoutSchemaIdQuery.ApplicationTypes? = null
        var rootApplication: GetApplicationsWithoutSchemaIdQuery.RootApplication? = null
        var programs: GetApplicationsWithoutSchemaIdQuery.Programs? = null
        // The loop ends at the else branch. Keys may come in any order, and a repeated key
        // replaces the earlier object.
        while (true) {
            when (reader.selectName(FIELD_NAMES)) {
                0 -> applicationTypes = ApplicationConnectionWithoutSchemaIdAdapter.obj().fromJson(reader, customScalarAdapters)
                1 -> rootApplication = RootApplicationWithoutSchemaIdAdapter.obj().fromJson(reader, customScalarAdapters)
                2 -> programs = TotalCountWithoutSchemaIdAdapter.obj().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }

        // All three parts are required. For example, a response without programs throws
        // NullPointerException at programs!! even though the other two were read.
        return GetApplicationsWithoutSchemaIdQuery.Data(
            applicationTypes = applicationTypes!!,
            rootApplication = rootApplication!!,
            programs = programs!!
        )
    }

    /**
     * Keys and adapters match those in fromJson, so a written value reads back the same way.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetApplicationsWithoutSchemaIdQuery.Data) {
        // Each value is wrapped in obj() here as in fromJson, so the nested object's braces are
        // written by the wrapper and not by the delegate adapter.
        writer.name("applicationTypes")
        ApplicationConnectionWithoutSchemaIdAdapter.obj().toJson(writer, customScalarAdapters, value.applicationTypes)
        writer.name("rootApplication")
        RootApplicationWithoutSchemaIdAdapter.obj().toJson(writer, customScalarAdapters, value.rootApplication)
        writer.name("programs")
        TotalCountWithoutSchemaIdAdapter.obj().toJson(writer, customScalarAdapters, value.programs)
    }

}
