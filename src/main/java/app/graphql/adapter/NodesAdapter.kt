package app.graphql.adapter

import app.applications.GetApplicationsQuery.Navigation
import app.applications.GetApplicationsQuery.NavigationNode
import h4.b_2
import h4.d_2
import h4.y_2
import l4.f_2
import l4.g_2

object NodesAdapter : b_2<Navigation> {

    /**
     * A missing nodes key throws NullPointerException rather than giving an empty list.
     */
    override fun b(reader: f_2, customScalarAdapters: y_2): Navigation {
        var _nodes: List<NavigationNode>? = null
        while (true) {
            when (reader.W0(RESPONSE_NAMES)) {
                0 -> _nodes = d_2.a(d_2.d(app.graphql.adapter.ProgramAdapter, false, 1, null)).b(reader, customScalarAdapters)
                else -> break
            }
        }
        return Navigation(
            nodes = _nodes!!
        )
    }

    override fun a(writer: g_2, customScalarAdapters: y_2, value: Navigation) {
        writer.i1("nodes")
        d_2.a(d_2.d(app.graphql.adapter.ProgramAdapter, false, 1, null)).a(writer, customScalarAdapters, value.nodes)
    }

    /**
     * Single entry, so only branch 0 is read.
     */
    private val RESPONSE_NAMES: List<String> = listOf("nodes")
}
