package app.graphql.adapter

import app.applications.GetApplicationsWithoutSchemaIdQuery
import h4.b_2
import h4.d_2
import h4.l_2
import h4.y_2
import l4.f_2
import l4.g_2

object ProgramPageAdapter2: b_2<GetApplicationsWithoutSchemaIdQuery.Node2> {
    /**
     * This pass reads only these three fields; the fragment's fields are read by
     * ReportLinkAdapter.
     */
    private val FIELD_NAMES = listOf("__typename", "id", "name")

    override fun b(reader: f_2, customScalarAdapters: y_2): GetApplicationsWithoutSchemaIdQuery.Node2 {
        var onExperienceProgramPage: GetApplicationsWithoutSchemaIdQuery.OnExperienceProgramPage? = null
        var __typename: String? = null
        var id: String? = null
        var name: String? = null
        while (true) {
            when (reader.W0(FIELD_NAMES)) {
                0 -> __typename = d_2.a.b(reader, customScalarAdapters)
                1 -> id = d_2.a.b(reader, customScalarAdapters)
                2 -> name = d_2.a.b(reader, customScalarAdapters)
                else -> break
            }
        }

        // A missing __typename throws IllegalStateException before the type test below, which
        // needs it.
        check(__typename != null) {
            "__typename was not found"
        }
        // For an ExperienceProgramPage, read the buffered object again to pick up the fragment's fields
        if (l_2.a(l_2.c("ExperienceProgramPage"), customScalarAdapters.f().c(), __typename, customScalarAdapters.f(), null)) {
            reader.X0()
            onExperienceProgramPage = ReportLinkAdapter.b(reader, customScalarAdapters)
        }

        // onExperienceProgramPage stays null for any other type name, while id and name are
        // required for every type.
        return GetApplicationsWithoutSchemaIdQuery.Node2(
            __typename = __typename,
            id = id!!,
            name = name!!,
            onExperienceProgramPage = onExperienceProgramPage
        )
    }

    override fun a(writer: g_2, customScalarAdapters: y_2, value: GetApplicationsWithoutSchemaIdQuery.Node2) {
        d_2.a.run {
            writer.i1("__typename")
            a(writer, customScalarAdapters, value.__typename)
            writer.i1("id")
            a(writer, customScalarAdapters, value.id)
            writer.i1("name")
            a(writer, customScalarAdapters, value.name)
        }
        // The fragment's keys go straight after name with no key of their own, and only when
        // present.
        if (value.onExperienceProgramPage != null) {
            ReportLinkAdapter.a(writer, customScalarAdapters, value.onExperienceProgramPage)
        }
    }

}
