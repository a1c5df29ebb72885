package app.graphql.adapter

import app.applications.GetApplicationsWithoutSchemaIdQuery
import app.schema.ApplicationType
import app.schema.adapter.ApplicationTypeEnumAdapter
import h4.b_2
import h4.d_2
import h4.y_2
import l4.f_2
import l4.g_2

object ApplicationTypeAdapter: b_2<GetApplicationsWithoutSchemaIdQuery.Node> {
    /**
     * __typename comes last here; the branch numbers in b follow this list's order.
     */
    private val FIELD_NAMES = listOf("applicationType", "name", "iconTag", "applications", "__typename")

    override fun b(reader: f_2, customScalarAdapters: y_2): GetApplicationsWithoutSchemaIdQuery.Node {
        var applicationType: ApplicationType? = null
        var name: String? = null
        var iconTag: String? = null
        var applications: List<GetApplicationsWithoutSchemaIdQuery.EmployeeProgram>? = null
        var __typename: String? = null
        while (true) {
            when (reader.W0(FIELD_NAMES)) {
                // The enum adapter is used directly, with no nullable wrapper, and the result
                // requires its value.
                0 -> applicationType = ApplicationTypeEnumAdapter.b(reader, customScalarAdapters)
                1 -> name = d_2.a.b(reader, customScalarAdapters)
                2 -> iconTag = d_2.a.b(reader, customScalarAdapters)
                // Elements use d_2.c(EmployeeProgramAdapter, true); a uses the same wrapping, so
                // change both together.
                3 -> applications = d_2.a(d_2.c(EmployeeProgramAdapter, true)).b(reader, customScalarAdapters)
                4 -> __typename = d_2.a.b(reader, customScalarAdapters)
                else -> break
            }
        }

        // Every field, __typename included, is required: a missing one throws
        // NullPointerException.
        return GetApplicationsWithoutSchemaIdQuery.Node(
            applicationType = applicationType!!,
            name = name!!,
            iconTag = iconTag!!,
            applications = applications!!,
            __typename = __typename!!
        )
    }

    override fun a(writer: g_2, customScalarAdapters: y_2, value: GetApplicationsWithoutSchemaIdQuery.Node) {
        // Inside run, the bare a calls go to d_2.a; applicationType and applications use their own
        // adapters.
        d_2.a.run {
            writer.i1("applicationType")
            ApplicationTypeEnumAdapter.a(writer, customScalarAdapters, value.applicationType)
            writer.i1("name")
            a(writer, customScalarAdapters, value.name)
            writer.i1("iconTag")
            a(writer, customScalarAdapters, value.iconTag)
            writer.i1("applications")
            d_2.a(d_2.c(EmployeeProgramAdapter, true)).a(writer, customScalarAdapters, value.applications)
            writer.i1("__typename")
            a(writer, customScalarAdapters, value.__typename)
        }
    }

}
