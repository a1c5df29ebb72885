package app.graphql.adapter

import app.applications.GetApplicationsWithoutSchemaIdQuery
import h4.b_2
import h4.d_2
import h4.y_2
import l4.f_2
import l4.g_2

object PageListAdapter: b_2<GetApplicationsWithoutSchemaIdQuery.Pages> {
    private val FIELD_NAMES = listOf("nodes")

    override fun b(reader: f_2, customScalarAdapters: y_2): GetApplicationsWithoutSchemaIdQuery.Pages {
        var nodes: List<GetApplicationsWithoutSchemaIdQuery.Node2>? = null
        while (true) {
            when (reader.W0(FIELD_NAMES)) {
                // Elements use d_2.c(ProgramPageAdapter2, true), so each node goes through the
                // __typename check there.
                0 -> nodes = d_2.a(d_2.c(ProgramPageAdapter2, true)).b(reader, customScalarAdapters)
                else -> break
            }
        }

        // An absent "nodes" throws NullPointerException; an empty list gives Pages with no nodes.
        return GetApplicationsWithoutSchemaIdQuery.Pages(
            nodes = nodes!!
        )
    }

    override fun a(writer: g_2, customScalarAdapters: y_2, value: GetApplicationsWithoutSchemaIdQuery.Pages) {
        writer.i1("nodes")
        d_2.a(d_2.c(ProgramPageAdapter2, true)).a(writer, customScalarAdapters, value.nodes)
    }

}
