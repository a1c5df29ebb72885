package app.graphql.adapter

import app.applications.GetApplicationsWithoutSchemaIdQuery
import h4.b_2
import h4.d_2
import h4.y_2
import l4.f_2
import l4.g_2

object NavigationNodesAdapter: b_2<GetApplicationsWithoutSchemaIdQuery.Navigation> {
    private val FIELD_NAMES = listOf("nodes")

    override fun b(reader: f_2, customScalarAdapters: y_2): GetApplicationsWithoutSchemaIdQuery.Navigation {
        var nodes: List<GetApplicationsWithoutSchemaIdQuery.Node1>? = null
        while (true) {
            when (reader.W0(FIELD_NAMES)) {
                // The element adapter is wrapped once more for the list, so each node goes through
                // ApplicationAdapter3.
                0 -> nodes = d_2.a(d_2.d(ApplicationAdapter3, false, 1, null)).b(reader, customScalarAdapters)
                else -> break
            }
        }

        // A missing "nodes" throws NullPointerException here; an empty list is accepted.
        return GetApplicationsWithoutSchemaIdQuery.Navigation(
            nodes = nodes!!
        )
    }

    override fun a(writer: g_2, customScalarAdapters: y_2, value: GetApplicationsWithoutSchemaIdQuery.Navigation) {
        writer.i1("nodes")
        d_2.a(d_2.d(ApplicationAdapter3, false, 1, null)).a(writer, customScalarAdapters, value.nodes)
    }

}
