package app.graphql.adapter

import app.applications.GetApplicationsWithoutSchemaIdQuery
import app.schema.PageType
import app.schema.adapter.ReportTypeAdapter
import h4.b_2
import h4.d_2
import h4.y_2
import l4.f_2
import l4.g_2

object ReportLinkAdapter: b_2<GetApplicationsWithoutSchemaIdQuery.OnExperienceProgramPage> {
    private val FIELD_NAMES = listOf("type", "reportId")

    /**
     * Called from ProgramPageAdapter2 only when the type name is ExperienceProgramPage.
     */
    override fun b(reader: f_2, customScalarAdapters: y_2): GetApplicationsWithoutSchemaIdQuery.OnExperienceProgramPage {
        var type: PageType? = null
        var reportId: String? = null
        while (true) {
            when (reader.W0(FIELD_NAMES)) {
                0 -> type = d_2.b(ReportTypeAdapter).b(reader, customScalarAdapters)
                1 -> reportId = d_2.a.b(reader, customScalarAdapters)
                else -> break
            }
        }

        // type may stay null, whether absent or read as null through d_2.b; reportId is required
        // and throws NullPointerException when missing.
        return GetApplicationsWithoutSchemaIdQuery.OnExperienceProgramPage(
            type = type,
            reportId = reportId!!
        )
    }

    override fun a(writer: g_2, customScalarAdapters: y_2, value: GetApplicationsWithoutSchemaIdQuery.OnExperienceProgramPage) {
        // No object is opened here, so these keys land beside __typename, id and name from
        // ProgramPageAdapter2.
        writer.i1("type")
        d_2.b(ReportTypeAdapter).a(writer, customScalarAdapters, value.type)
        writer.i1("reportId")
        d_2.a.a(writer, customScalarAdapters, value.reportId)
    }

}
