package app.graphql.adapter

import app.applications.GetApplicationsWithoutSchemaIdQuery.SwitchableRole
import h4.b_2
import h4.d_2
import h4.y_2
import l4.f_2
import l4.g_2

object IdNameAdapter :
    b_2<SwitchableRole> {

    /**
     * Both id and name are required; a role missing either throws NullPointerException.
     */
    override fun b(reader: f_2, customScalarAdapters: y_2): SwitchableRole {
        var id: String? = null
        var name: String? = null
        while (true) {
            when (reader.W0(RESPONSE_NAMES)) {
                0 -> id = d_2.a.b(reader, customScalarAdapters)
                1 -> name = d_2.a.b(reader, customScalarAdapters)
                else -> break
            }
        }
        return SwitchableRole(
            id = id!!,
            name = name!!
        )
    }

    override fun a(writer: g_2, customScalarAdapters: y_2, value: SwitchableRole) {
        writer.i1("id")
        d_2.a.a(writer, customScalarAdapters, value.id)
        writer.i1("name")
        d_2.a.a(writer, customScalarAdapters, value.name)
    }

    /**
     * Index 0 is id and 1 is name, as the branches in b expect.
     */
    private val RESPONSE_NAMES: List<String> = listOf("id", "name")
}
