/*
 * Maps the top-level data object of the applications query, which holds three nested objects:
 * applicationTypes, rootApplication and programs. Each is passed to its own adapter wrapped in
 * obj(), so this adapter only selects keys and never reads a scalar itself. toJson writes the same
 * three keys in list order.
 */
package app.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

import app.applications.GetApplicationsQuery.ApplicationTypes
import app.applications.GetApplicationsQuery.Data
import app.applications.GetApplicationsQuery.Programs
import app.applications.GetApplicationsQuery.RootApplication

object ApplicationsDataAdapter : Adapter<Data> {

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Data {
        var _applicationTypes: ApplicationTypes? = null
        var _rootApplication: RootApplication? = null
        var _programs: Programs? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> _applicationTypes = ApplicationConnectionAdapter.obj().fromJson(reader, customScalarAdapters)
                1 -> _rootApplication = RootApplicationAdapter.obj().fromJson(reader, customScalarAdapters)
                // The programs object carries only totalCount, which TotalCountAdapter reads into
                // a Programs model.
                2 -> _programs = TotalCountAdapter.obj().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // Every field is required. If the response omits, say, programs, _programs is still null
        // and the !! throws NullPointerException.
        return Data(
            applicationTypes = _applicationTypes!!,
            rootApplication = _rootApplication!!,
            programs = _programs!!
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: Data) {
        writer.name("applicationTypes")
        ApplicationConnectionAdapter.obj().toJson(writer, customScalarAdapters, value.applicationTypes)
        writer.name("rootApplication")
        RootApplicationAdapter.obj().toJson(writer, customScalarAdapters, value.rootApplication)
        writer.name("programs")
        TotalCountAdapter.obj().toJson(writer, customScalarAdapters, value.programs)
    }

    /**
     * Reordering this list needs the branches in fromJson renumbered to match.
     */
    private val RESPONSE_NAMES: List<String> = listOf("applicationTypes", "rootApplication", "programs")
}
