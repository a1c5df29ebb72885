package app.graphql.adapter

import app.applications.GetApplicationsWithoutSchemaIdQuery
import h4.b_2
import h4.d_2
import h4.y_2
import l4.f_2
import l4.g_2

object ApplicationAdapter3: b_2<GetApplicationsWithoutSchemaIdQuery.Node1> {
    /**
     * Branch numbers in b follow this order.
     */
    private val FIELD_NAMES = listOf("id", "name", "icon", "pages")

    override fun b(reader: f_2, customScalarAdapters: y_2): GetApplicationsWithoutSchemaIdQuery.Node1 {
        var id: String? = null
        var name: String? = null
        var icon: String? = null
        var pages: GetApplicationsWithoutSchemaIdQuery.Pages? = null
        while (true) {
            when (reader.W0(FIELD_NAMES)) {
                0 -> id = d_2.a.b(reader, customScalarAdapters)
                1 -> name = d_2.a.b(reader, customScalarAdapters)
                // icon is read with d_2.i, not d_2.a, and it is the only field left nullable in
                // the result.
                2 -> icon = d_2.i.b(reader, customScalarAdapters)
                3 -> pages = d_2.d(PageListAdapter, false, 1, null).b(reader, customScalarAdapters)
                else -> break
            }
        }

        // id, name and pages are required and throw NullPointerException when absent; icon stays
        // null instead.
        return GetApplicationsWithoutSchemaIdQuery.Node1(
            id = id!!,
            name = name!!,
            icon = icon,
            pages = pages!!
        )
    }

    override fun a(writer: g_2, customScalarAdapters: y_2, value: GetApplicationsWithoutSchemaIdQuery.Node1) {
        // Only the two required strings share d_2.a inside run; icon and pages use their own
        // adapters.
        d_2.a.run {
            writer.i1("id")
            a(writer, customScalarAdapters, value.id)
            writer.i1("name")
            a(writer, customScalarAdapters, value.name)
        }
        writer.i1("icon")
        d_2.i.a(writer, customScalarAdapters, value.icon)
        writer.i1("pages")
        d_2.d(PageListAdapter, false, 1, null).a(writer, customScalarAdapters, value.pages)
    }

}
