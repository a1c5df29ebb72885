package app.graphql.adapter

import app.applications.GetApplicationsQuery.ApplicationTypes
import app.applications.GetApplicationsQuery.Node
import app.applications.GetApplicationsQuery.PageInfo
import h4.b_2
import h4.d_2
import h4.y_2
import l4.f_2
import l4.g_2

object ApplicationConnectionAdapter :
    b_2<ApplicationTypes> {

    /**
     * All four fields are required; a connection missing nodes, pageInfo, totalCount or __typename
     * fails when ApplicationTypes is built.
     */
    override fun b(reader: f_2, customScalarAdapters: y_2): ApplicationTypes {
        var _nodes: List<Node>? = null
        var _pageInfo: PageInfo? = null
        var _totalCount: Int? = null
        var _typename: String? = null
        while (true) {
            when (reader.W0(RESPONSE_NAMES)) {
                0 -> _nodes = d_2.a(d_2.d(ApplicationAdapter2, false, 1, null)).b(reader, customScalarAdapters)
                1 -> _pageInfo = d_2.d(PageInfoAdapter, false, 1, null).b(reader, customScalarAdapters)
                2 -> _totalCount = d_2.b.b(reader, customScalarAdapters)
                3 -> _typename = d_2.a.b(reader, customScalarAdapters)
                else -> break
            }
        }
        return ApplicationTypes(
            nodes = _nodes!!,
            pageInfo = _pageInfo!!,
            totalCount = _totalCount!!,
            typename = _typename!!
        )
    }

    /**
     * Keys are written in the same order they are listed in RESPONSE_NAMES.
     */
    override fun a(writer: g_2, customScalarAdapters: y_2, value: ApplicationTypes) {
        writer.i1("nodes")
        d_2.a(d_2.d(ApplicationAdapter2, false, 1, null)).a(writer, customScalarAdapters, value.nodes)
        writer.i1("pageInfo")
        d_2.d(PageInfoAdapter, false, 1, null).a(writer, customScalarAdapters, value.pageInfo)
        writer.i1("totalCount")
        d_2.b.a(writer, customScalarAdapters, value.totalCount)
        writer.i1("__typename")
        d_2.a.a(writer, customScalarAdapters, value.typename)
    }

    /**
     * Positions here are the branch numbers used in b.
     */
    private val RESPONSE_NAMES: List<String> = listOf("nodes", "pageInfo", "totalCount", "__typename")
}
