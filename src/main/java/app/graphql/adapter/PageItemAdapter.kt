package app.graphql.adapter

import app.applications.GetApplicationsQuery.ExperienceProgramPage
import app.applications.GetApplicationsQuery.PageNode
import h4.b_2
import h4.d_2
import h4.l_2
import h4.y_2
import l4.f_2
import l4.g_2

object PageItemAdapter : b_2<PageNode> {

    override fun b(reader: f_2, customScalarAdapters: y_2): PageNode {
        var _typename: String? = null
        var _id: String? = null
        var _name: String? = null
        var onExperienceProgramPage: ExperienceProgramPage? = null
        while (true) {
            when (reader.W0(RESPONSE_NAMES)) {
                0 -> _typename = d_2.a.b(reader, customScalarAdapters)
                1 -> _id = d_2.a.b(reader, customScalarAdapters)
                2 -> _name = d_2.a.b(reader, customScalarAdapters)
                else -> break
            }
        }
        // Checked before the type test below, so a missing __typename fails with this message.
        if (_typename == null) {
            throw IllegalStateException("__typename was not found")
        }
        // When the concrete type matches, rewind and read the page fragment from the same object
        if (l_2.a(l_2.c("ExperienceProgramPage"), customScalarAdapters.f().c(), _typename, customScalarAdapters.f(), null)) {
            reader.X0()
            onExperienceProgramPage = ReportAdapter.b(reader, customScalarAdapters)
        }
        // onExperienceProgramPage is null unless the type test matched; id and name are required.
        return PageNode(
            typename = _typename!!,
            id = _id!!,
            name = _name!!,
            onExperienceProgramPage = onExperienceProgramPage
        )
    }

    override fun a(writer: g_2, customScalarAdapters: y_2, value: PageNode) {
        writer.i1("__typename")
        d_2.a.a(writer, customScalarAdapters, value.typename)
        writer.i1("id")
        d_2.a.a(writer, customScalarAdapters, value.id)
        writer.i1("name")
        d_2.a.a(writer, customScalarAdapters, value.name)
        // Fragment fields are written after the base fields, and only when the fragment was read.
        val onExperienceProgramPage = value.onExperienceProgramPage
        if (onExperienceProgramPage != null) {
            ReportAdapter.a(writer, customScalarAdapters, onExperienceProgramPage)
        }
    }

    /**
     * Positions here are the branch numbers in b.
     */
    private val RESPONSE_NAMES: List<String> = listOf("__typename", "id", "name")
}
