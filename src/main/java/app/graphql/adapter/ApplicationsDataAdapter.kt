package app.graphql.adapter

import app.applications.GetApplicationsQuery.ApplicationTypes
import app.applications.GetApplicationsQuery.Data
import app.applications.GetApplicationsQuery.Programs
import app.applications.GetApplicationsQuery.RootApplication
import h4.b_2
import h4.d_2
import h4.y_2
import l4.f_2
import l4.g_2

object ApplicationsDataAdapter : b_2<Data> {

    /**
     * All three sections are required, so one missing section fails the whole parse.
     */
    override fun b(reader: f_2, customScalarAdapters: y_2): Data {
        var _applicationTypes: ApplicationTypes? = null
        var _rootApplication: RootApplication? = null
        var _programs: Programs? = null
        while (true) {
            when (reader.W0(RESPONSE_NAMES)) {
                // Each section is read by its own adapter; branch numbers follow RESPONSE_NAMES
                // positions.
                0 -> _applicationTypes = d_2.d(ApplicationConnectionAdapter, false, 1, null).b(reader, customScalarAdapters)
                1 -> _rootApplication = d_2.d(IdentityAdapter, false, 1, null).b(reader, customScalarAdapters)
                2 -> _programs = d_2.d(TotalCountAdapter2, false, 1, null).b(reader, customScalarAdapters)
                else -> break
            }
        }
        return Data(
            applicationTypes = _applicationTypes!!,
            rootApplication = _rootApplication!!,
            programs = _programs!!
        )
    }

    override fun a(writer: g_2, customScalarAdapters: y_2, value: Data) {
        writer.i1("applicationTypes")
        d_2.d(ApplicationConnectionAdapter, false, 1, null).a(writer, customScalarAdapters, value.applicationTypes)
        writer.i1("rootApplication")
        d_2.d(IdentityAdapter, false, 1, null).a(writer, customScalarAdapters, value.rootApplication)
        writer.i1("programs")
        d_2.d(TotalCountAdapter2, false, 1, null).a(writer, customScalarAdapters, value.programs)
    }

    /**
     * Reordering this list needs the branches in b renumbered to match.
     */
    private val RESPONSE_NAMES: List<String> = listOf("applicationTypes", "rootApplication", "programs")
}
