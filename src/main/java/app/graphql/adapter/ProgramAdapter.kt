package app.graphql.adapter

import app.applications.GetApplicationsQuery.NavigationNode
import app.applications.GetApplicationsQuery.Pages
import h4.b_2
import h4.d_2
import h4.y_2
import l4.f_2
import l4.g_2

object ProgramAdapter: b_2<NavigationNode> {

    /**
     * icon is the only optional field; id, name and pages are required.
     */
    override fun b(reader: f_2, customScalarAdapters: y_2): NavigationNode {
        var _id: String? = null
        var _name: String? = null
        var _icon: String? = null
        var _pages: Pages? = null
        while (true) {
            when (reader.W0(RESPONSE_NAMES)) {
                0 -> _id = d_2.a.b(reader, customScalarAdapters)
                1 -> _name = d_2.a.b(reader, customScalarAdapters)
                2 -> _icon = d_2.i.b(reader, customScalarAdapters)
                3 -> _pages = d_2.d(NodeListAdapter, false, 1, null).b(reader, customScalarAdapters)
                else -> break
            }
        }
        // A missing pages object throws here, even though icon may be null.
        return NavigationNode(
            id = _id!!,
            name = _name!!,
            icon = _icon,
            pages = _pages!!
        )
    }

    override fun a(writer: g_2, customScalarAdapters: y_2, value: NavigationNode) {
        writer.i1("id")
        d_2.a.a(writer, customScalarAdapters, value.id)
        writer.i1("name")
        d_2.a.a(writer, customScalarAdapters, value.name)
        writer.i1("icon")
        d_2.i.a(writer, customScalarAdapters, value.icon)
        writer.i1("pages")
        d_2.d(NodeListAdapter, false, 1, null).a(writer, customScalarAdapters, value.pages)
    }

    /**
     * Positions here are the branch numbers in b.
     */
    private val RESPONSE_NAMES: List<String> = listOf("id", "name", "icon", "pages")
}
