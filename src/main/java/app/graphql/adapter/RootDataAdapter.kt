package app.graphql.adapter

import app.applications.GetApplicationsWithoutSchemaIdQuery
import h4.b_2
import h4.d_2
import h4.y_2
import l4.f_2
import l4.g_2

object RootDataAdapter: b_2<GetApplicationsWithoutSchemaIdQuery.Data> {
    /**
     * The when branches in b number fields by their position in this list, so reordering it means
     * renumbering those branches.
     */
    private val FIELD_NAMES = listOf("applicationTypes", "rootApplication", "programs")

    override fun b(reader: f_2, customScalarAdapters: y_2): GetApplicationsWithoutSchemaIdQuery.Data {
        var applicationTypes: GetApplicationsWithoutSchemaIdQuery.ApplicationTypes? = null
        var rootApplication: GetApplicationsWithoutSchemaIdQuery.RootApplication? = null
        var programs: GetApplicationsWithoutSchemaIdQuery.Programs? = null
        // Fields may arrive in any order; any result outside 0..2 ends the loop.
        while (true) {
            when (reader.W0(FIELD_NAMES)) {
                0 -> applicationTypes = d_2.d(ProgramPageAdapter, false, 1, null).b(reader, customScalarAdapters)
                1 -> rootApplication = d_2.d(RoleSummaryAdapter, false, 1, null).b(reader, customScalarAdapters)
                2 -> programs = d_2.d(TotalCountAdapter, false, 1, null).b(reader, customScalarAdapters)
                else -> break
            }
        }

        // All three fields are required: if one never arrived, its !! throws NullPointerException.
        return GetApplicationsWithoutSchemaIdQuery.Data(
            applicationTypes = applicationTypes!!,
            rootApplication = rootApplication!!,
            programs = programs!!
        )
    }

    /**
     * Keys and adapters match those in b, so a written value reads back the same way.
     */
    override fun a(writer: g_2, customScalarAdapters: y_2, value: GetApplicationsWithoutSchemaIdQuery.Data) {
        writer.i1("applicationTypes")
        d_2.d(ProgramPageAdapter, false, 1, null).a(writer, customScalarAdapters, value.applicationTypes)
        writer.i1("rootApplication")
        d_2.d(RoleSummaryAdapter, false, 1, null).a(writer, customScalarAdapters, value.rootApplication)
        writer.i1("programs")
        d_2.d(TotalCountAdapter, false, 1, null).a(writer, customScalarAdapters, value.programs)
    }

}
